/*
 * Shows an image through a transformation matrix, fitting it when an image or layout arrives and
 * letting the user pan, pinch-zoom, double-tap to switch fit mode and swipe to a neighbouring
 * page. onTouch feeds the gesture detector, tracks a drag or zoom mode and moves or scales the
 * shared matrix relative to snapshots taken when fingers go down. After every event matrixTurning
 * clamps that matrix so edges stay covered, scale stays in range and smaller images stay centred.
 * packImage picks the starting scale and offset; both read the drawable's intrinsic size, so init
 * only has effect once a drawable is set.
 */
package com.alrilor.android.customview.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alrilor.android.customview.theme.ThemeImageView;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.ScreenUtility;

public class Me2PhotoView extends ThemeImageView implements GestureDetector.OnDoubleTapListener,
    GestureDetector.OnGestureListener, View.OnTouchListener {

  /**
   * Touch modes held in mode: DRAG after a finger goes down on an image larger than the view, ZOOM
   * after a second finger lands far enough away, NONE otherwise.
   */
  private static final int DRAG = 1;
  private static final int HEIGHT = 1;
  /** 普通状态下的翻页阈值(dp) */
  public static final int NEXT_THRESHOLD_NARMAL = 25;
  public static final int NEXT_THRESHOLD_ZOOM = 80;
  /** 初始化状态 */
  private static final int NONE = 0;
  /**
   * Used for three separate limits: the largest scale factor matrixTurning accepts, the smallest
   * finger spacing in pixels that counts as a pinch, and the widest width-height difference in
   * pixels that packImage treats as square.
   */
  public static final int SQUARE_THRESHOLD = 10;
  private static final int WIDTH = 0;
  private static final int ZOOM = 2;

  private static Logger logger = Logger.getLogger(Me2PhotoView.class);

  /**
   * 移动点，用户控制点
   */
  private float oldX, oldY;

  public interface PageMoveListener {
    /**
     * 向上移动
     */
    void onNextPage();

    /**
     * 向下移动
     */
    void onPrevPage();
  }

  /**
   * Notified at most once per gesture when a drag keeps pushing against a horizontal edge; with no
   * listener, edge swipes only pan.
   */
  private PageMoveListener pageMoveListener;

  /**
   * 填充窗口
   */
  private boolean autoStrech = true;

  /**
   * 当前是否已经移动页面
   */
  private boolean bMovePage = false;

  /**
   * 当前matrix各个比例值
   */
  private float currentMatrixValue[] = new float[9];
  /**
   * 手势检测
   */
  private GestureDetector gestureScanner;

  /**
   * 是否启动触摸，如果没有初始化完成，最好关闭
   */
  public boolean enableTouch = true;
  /**
   * 缩放等级控制
   */
  public boolean enableZoom = true;

  /**
   * 优先按照短边适应屏幕
   */
  private boolean fitByShort = true;

  /**
   * 填充窗口 全屏
   */
  private boolean fullStrech = true;

  /**
   * Set only by setImageBitmap; the other image setters leave it unchanged.
   */
  private boolean isSetBitmap = false;

  /**
   * 两指的中点
   */
  private PointF mid = new PointF();

  /**
   * Working matrix changed by touches and packImage and applied with setImageMatrix; savedMatrix
   * and savedMatrix2 are set from it at different moments.
   */
  private Matrix matrix = new Matrix();

  /**
   * 不同事件对应状态
   */
  private int mode = NONE;

  /**
   * 阈值
   */
  private float nextThreshold = 0;

  /**
   * 这个是标准图片宽度
   * 
   * 如果不设置0 会自动拉伸图片到窗口
   */
  private int normalViewThreshold = 0;

  /**
   * 手势距离，用于判断用户手势
   */
  private float oldDist = 1f;
  /**
   * Last accepted vertical touch position and start point for drag, reused when a move would push
   * only one vertical edge into the view.
   */
  private float oldEventX = 0, oldEventY = 0;
  private float oldStartPointX = 0, oldStartPointY = 0;

  /** * 记录Matrix **/
  private Matrix savedMatrix = new Matrix();
  /**
   * Last matrix accepted by matrixTurning, restored when a gesture pushes either scale above
   * SQUARE_THRESHOLD.
   */
  private Matrix savedMatrix2 = new Matrix();
  /** * 记录初始化按下坐标位置 **/
  private PointF start = new PointF();
  /**
   * 按下时matrix各个值
   */
  private float startMatrixValue[] = new float[9];
  /**
   * Float.MAX_VALUE marks unset; both are reset on each finger down so the first move of a gesture
   * never matches the previous horizontal offset.
   */
  private float transOldX = Float.MAX_VALUE;
  private float transStartX = Float.MAX_VALUE;

  public Me2PhotoView(Context context) {
    this(context, null);
  }

  public Me2PhotoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The MATRIX scale type makes setImageMatrix control drawing; the detector also reports double
   * taps because this class implements OnDoubleTapListener.
   */
  public Me2PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setOnTouchListener(this);
    setScaleType(ScaleType.MATRIX);
    gestureScanner = new GestureDetector(this);
  }

  /**
   * 试图占用拖动事件
   */
  private void attemptClaimDrag() {
    // Without a parent there is nobody to ask; otherwise the parent is asked not to intercept the
    // following move events, so a scrolling container does not take over a pan or pinch.
    if (getParent() == null) {
      return;
    }
    // If we can scroll, we want to handle the touch.
    getParent().requestDisallowInterceptTouchEvent(true);
  }

  /**
   * Sets the page-turn distance to 25 dp while the scaled image fits inside the view and 80 dp
   * once it overflows either side, so a zoomed image needs a longer push against its edge before
   * the page changes. Example: a 1000-pixel-wide image at scale 1.5 is 1500 wide, more than a
   * 1080-pixel view, so 80 dp is used.
   */
  private void calculateNextTheshold() {

    float[] values = new float[9];
    matrix.getValues(values);

    if (getDrawable() == null) {
      return;
    }
    int bW = getDrawable().getIntrinsicWidth();

    int bH = getDrawable().getIntrinsicHeight();

    int w = (int) (bW * (values[Matrix.MSCALE_X]));

    int h = (int) (bH * (values[Matrix.MSCALE_Y]));

    int screenW = getWidth();
    int screenH = getHeight();

    // 满足这个条件 普通
    if (w <= screenW && h <= screenH) {
      nextThreshold = ScreenUtility.getPixelFromDP(NEXT_THRESHOLD_NARMAL);
    } else {
      // 检测到放大，改变阈值
      nextThreshold = ScreenUtility.getPixelFromDP(NEXT_THRESHOLD_ZOOM);
    }
  }

  /**
   * 判断能否拖动
   * 
   * @return
   */
  private boolean dragAble() {
    // True only when the scaled image is wider or taller than the view; scaled sizes are truncated
    // to int, so an image exactly the view size counts as fitting. Without a drawable nothing can
    // be dragged.
    float[] values = new float[9];
    matrix.getValues(values);

    if (getDrawable() == null) {
      return false;
    }
    int bW = getDrawable().getIntrinsicWidth();

    int bH = getDrawable().getIntrinsicHeight();

    int w = (int) (bW * (values[Matrix.MSCALE_X]));

    int h = (int) (bH * (values[Matrix.MSCALE_Y]));

    int screenW = getWidth();
    int screenH = getHeight();

    // 满足这个条件 屏幕范围内
    if (w <= screenW && h <= screenH) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Normalises m in place and records the result in savedMatrix2: translation is clamped so no gap
   * shows beside an overflowing image, any scale above SQUARE_THRESHOLD reverts to the previous
   * accepted matrix, an image that fits the view is never shown below natural size, and a shrunken
   * large image is refitted. Example: view 1080x1920, image 2000x1000 at scale 0.3 is 600x300,
   * smaller both ways, so being landscape it is rescaled to 1080/2000 = 0.54, giving 1080x540,
   * then centred with Y offset 960 - 270 = 690.
   */
  private void matrixTurning(Matrix m, ImageView v) {

    float[] values = new float[9];
    m.getValues(values);

    float[] values2 = new float[9];
    savedMatrix2.getValues(values2);

    /**
     * 保存屏幕长宽
     */
    int screenW = v.getWidth();
    int screenH = v.getHeight();

    Drawable drawable = v.getDrawable();
    if (drawable == null) {
      return;
    }
    int bH = drawable.getIntrinsicHeight();
    int bW = drawable.getIntrinsicWidth();

    int imageWidth = (int) (bW * values[Matrix.MSCALE_X]);
    int imageHeight = (int) (bH * values[Matrix.MSCALE_Y]);

    // 保证图片上下左右不出现空白
    float maxValueW = screenW - imageWidth;
    float maxValueH = screenH - imageHeight;
    if (values[Matrix.MTRANS_X] < maxValueW) {
      values[Matrix.MTRANS_X] = maxValueW;
    }
    if (values[Matrix.MTRANS_Y] < maxValueH) {
      values[Matrix.MTRANS_Y] = maxValueH;
    }
    if (values[Matrix.MTRANS_X] > 0) {
      values[Matrix.MTRANS_X] = 0;
    }
    if (values[Matrix.MTRANS_Y] > 0) {
      values[Matrix.MTRANS_Y] = 0;
    }

    // 如果这两个值中有一个大于SQUARE_THRESHOLD 返回上次有效矩阵
    if ((values[Matrix.MSCALE_X] > SQUARE_THRESHOLD) || (values[Matrix.MSCALE_Y] > SQUARE_THRESHOLD)) {
      // Translation is reverted together with scale, so a rejected pinch leaves the image where it
      // last was.
      values[Matrix.MSCALE_X] = values2[Matrix.MSCALE_X];
      values[Matrix.MSCALE_Y] = values2[Matrix.MSCALE_Y];

      values[Matrix.MTRANS_X] = values2[Matrix.MTRANS_X];
      values[Matrix.MTRANS_Y] = values2[Matrix.MTRANS_Y];
    }

    // 处理原图片小于屏幕的情况 以原本图片大小
    if (bH <= screenH && bW <= screenW) {
      // A scale of 1 is the floor here, so pinching in cannot shrink an image that already fits
      // below its natural size.
      if (values[Matrix.MSCALE_X] < 1) {
        values[Matrix.MSCALE_X] = 1;
      }

      if (values[Matrix.MSCALE_Y] < 1) {
        values[Matrix.MSCALE_Y] = 1;
      }

    } else if (imageWidth < screenW && imageHeight < screenH) {
      // 原图片有一条边大于屏幕的情况 两条边都小于屏幕的情况 opengl拉伸规则
      /**
       * 是否是陡长图
       */
      boolean isTooLong = false;

      // 判断是否长且狭长
      if (bW < bH) {
        isTooLong = true;
      } else {
        isTooLong = false;
      }
      // Portrait images are fitted to the view height, others to the view width.
      if (!isTooLong) {
        values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) screenW / (float) bW;
      }
      if (isTooLong) {
        values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) screenH / (float) bH;
      }

      // 当宽度或者高度缩放值过大时 不予缩放
      if ((int) (bW * values[Matrix.MSCALE_X]) > screenW) {
        // These two checks cap the chosen fit so the image fits both ways, e.g. a portrait image
        // fitted by height that would still be too wide is refitted by width.
        values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) screenW / (float) bW;
      }

      if ((int) (bH * values[Matrix.MSCALE_Y]) > screenH) {
        values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) screenH / (float) bH;
      }
    }

    int transW = (int) (bW * values[Matrix.MSCALE_X]);
    /**
     * 图片需要移动的真实坐标
     */
    int transH = (int) (bH * values[Matrix.MSCALE_Y]);

    // 图片小于当前View区域时 保证图片在中间
    if (transW < screenW) {
      values[Matrix.MTRANS_X] = screenW / 2.0F - transW / 2.0F;
    }

    if (transH < screenH) {
      values[Matrix.MTRANS_Y] = screenH / 2.0F - transH / 2.0F;
    }

    m.setValues(values);

    // Remembers this accepted state so the next over-scaled pinch can fall back to it.
    savedMatrix2.set(m);

  }

  /**
   * 去不同事件中点坐标
   * 
   * @param point
   * @param event
   */
  private void midPoint(PointF point, MotionEvent event) {
    // Needs at least two pointers; indices 0 and 1 are used regardless of which finger moved.
    float x = event.getX(0) + event.getX(1);
    float y = event.getY(0) + event.getY(1);
    point.set(x / 2, y / 2);
  }

  /**
   * 计算事件距离
   * 
   * @param event
   * @return
   */
  private float spacing(MotionEvent event) {
    // Straight-line distance in pixels between the first two pointers; e.g. pointers at (100,100)
    // and (400,500) give 500.
    float x = event.getX(0) - event.getX(1);
    float y = event.getY(0) - event.getY(1);
    return (float) Math.sqrt(x * x + y * y);
  }

  /**
   * Pans by the finger movement since the previous event and detects page swipes: matrixTurning
   * clamps the horizontal offset at an edge, so an unchanged offset between moves means the image
   * is pinned, and finger travel from the first pinned position beyond nextThreshold fires one
   * listener call.
   */
  private void translateMatrix(MotionEvent event) {

    // Once a page change has fired, the rest of the gesture neither pans nor fires again until the
    // next finger down resets bMovePage.
    if (bMovePage) {
      return;
    }

    if ((pageMoveListener != null) && !bMovePage) {
      matrix.getValues(currentMatrixValue);

      // 横向位置不再变化时 累计滑动距离判断翻页
      if (currentMatrixValue[2] == transOldX) {

        if (transStartX == Float.MAX_VALUE) {
          transStartX = event.getX();
        }
        // Example: pinned with a threshold of 75 pixels and pinning first seen at X 300, the
        // finger reaching 390 has moved right by 90, so onPrevPage fires; reaching 210 would fire
        // onNextPage.
        if (Math.abs(transStartX - event.getX()) > nextThreshold) {
          bMovePage = true;
          // 向上移动
          if (transStartX < event.getX()) {
            pageMoveListener.onPrevPage();
          }
          // 向下移动
          else {
            pageMoveListener.onNextPage();
          }
        }

      }
      // Stored after the check so the next move compares against this event's offset.
      transOldX = currentMatrixValue[2];

    }

    float dx = event.getX() - oldX;

    float dy = event.getY() - oldY;

    // oldX and oldY hold the previous event's position, set at the end of onTouch; any part of
    // this shift that crosses an edge is undone by matrixTurning afterwards.
    matrix.postTranslate(dx, dy);
  }

  /**
   * 拖动
   * 
   * @param event
   */
  public void drag(MotionEvent event) {
    // Vertical-only pan from savedMatrix: the offset is y - start.y, and when the move would push
    // exactly one vertical edge into the view the previous accepted y and start are reused; when
    // both edges would pass, no vertical offset is applied. Horizontal translation is always zero
    // here, and nothing happens without a drawable.
    matrix.getValues(currentMatrixValue);

    float dx = 0;
    float dy = 0;

    float x = event.getX();
    float y = event.getY();

    boolean transferY = false;

    Drawable drawable = getDrawable();
    if (drawable != null) {
      int bH = drawable.getIntrinsicHeight();

      int bW = drawable.getIntrinsicWidth();

      float leftX = currentMatrixValue[Matrix.MTRANS_X];
      float leftY = currentMatrixValue[Matrix.MTRANS_Y];

      int viewW = getWidth();
      int viewH = getHeight();

      // Position of the image's right edge minus the view width; negative means a gap shows on the
      // right. rightY is the same for the bottom.
      float rightX = (leftX + bW * currentMatrixValue[Matrix.MSCALE_X]) - viewW;
      float rightY = (leftY + bH * currentMatrixValue[Matrix.MSCALE_Y]) - viewH;

      dx = x - start.x;
      dy = y - start.y;

      // 向右边移动
      if (leftX < 0) {
        // 移动
        leftX = leftX + dx;
      } else// 向左边移动
      {
        // 移动
        leftX = leftX - dx;
      }

      rightX = rightX + dx;

      if (leftY < 0) {
        leftY = leftY + dy;
      } else {
        leftY = leftY - dy;
      }

      rightY = rightY + dy;

      // 横向只有一侧越界时 恢复起始点
      if ((rightX < 0 || leftX > 0) && !(rightX < 0 && leftX > 0)) {
        start.x = oldStartPointX;
      }

      // 纵向只有一侧越界时 取上次的位置
      if (rightY < 0 || leftY > 0) {
        if (!(rightY < 0 && leftY > 0)) {
          y = oldEventY;
          start.y = oldStartPointY;
          transferY = true;
        }
      } else {
        transferY = true;
      }

      // Starts from the finger-down snapshot so the offset is measured from where the gesture
      // began, not accumulated per event.
      matrix.set(savedMatrix);
      matrix.postTranslate(0, transferY == true ? y - start.y : 0);
      this.setImageMatrix(matrix);

      // Only accepted positions are remembered, so later overflowing moves fall back to them.
      if (transferY) {
        oldEventY = y;
      }

      if (transferY) {
        oldStartPointY = start.y;
      }
    }
  }

  /**
   * 获取不符合份额的最小图片值
   * 
   * @return the normalViewThreshold
   */
  public int getNormalViewThreshold() {
    return normalViewThreshold;
  }

  /**
   * @return the pageMoveListener
   */
  public PageMoveListener getPageMoveListener() {
    return pageMoveListener;
  }

  // 必须在setDrawable 或者BitMap之后调用
  public void init() {
    // Reapplies the current fit mode.
    init(fitByShort);
  }

  /**
   * @return the autoStrech
   */
  public boolean isAutoStrech() {
    return autoStrech;
  }

  /**
   * @return the fitByShort
   */
  public boolean isFitByShort() {
    return fitByShort;
  }

  /**
   * @return the fullStrech
   */
  public boolean isFullStrech() {
    return fullStrech;
  }

  /**
   * @return the isSetBitmap
   */
  public boolean isSetBitmap() {
    return isSetBitmap;
  }

  /**
   * Each double tap flips between fitting by the short and the long side; init(boolean) stores the
   * new choice.
   */
  public boolean onDoubleTap(MotionEvent e) {
    init(!fitByShort);
    return true;
  }

  public boolean onDoubleTapEvent(MotionEvent e) {
    return false;
  }

  public boolean onDown(MotionEvent e) {
    return false;
  }

  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    return false;
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Refits after every layout because the view size drives the fit; packImage resets the
    // translation, so any pan is lost here.
    init();
  }

  public void onLongPress(MotionEvent e) {

    // Long presses come from the gesture detector and are forwarded as a normal long click.
    performLongClick();

  }

  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return false;
  }
  public void onShowPress(MotionEvent e) {
  }

  public boolean onSingleTapConfirmed(MotionEvent e) {
    // 不能拖动时不触发点击
    if (!dragAble()) {
      return true;
    }
    performClick();
    return true;
  }

  public boolean onSingleTapUp(MotionEvent e) {
    return false;
  }

  // 触屏监听
  public boolean onTouch(View v, MotionEvent event) {

    // 事件处理结束
    if (!enableTouch) {
      // The detector is not fed either, so double tap and long press are off as well.
      return false;
    }

    // Fed before the mode switch so taps, double taps and long presses are seen even for events
    // the switch rejects.
    gestureScanner.onTouchEvent(event);

    ImageView view = (ImageView) v;
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
    // 手指压下屏幕
    case MotionEvent.ACTION_DOWN:

      // An image that fits cannot be panned, so no drag starts and the parent is not asked to stop
      // intercepting.
      if (!dragAble()) {
        mode = NONE;
        return false;
      }

      // 记录ImageView当前的移动位置
      logger.d("actionDown");
      attemptClaimDrag();
      // Clears swipe tracking and snapshots the matrix, which is the base for later drag and zoom
      // steps.
      bMovePage = false;
      transOldX = Float.MAX_VALUE;
      transStartX = Float.MAX_VALUE;
      savedMatrix.set(matrix);
      savedMatrix.getValues(startMatrixValue);
      oldX = event.getX();
      oldY = event.getY();
      start.set(event.getX(), event.getY());

      mode = DRAG;

      // 计算阈值
      calculateNextTheshold();
      break;

    // 手指在屏幕上移动，该事件会一直触发
    case MotionEvent.ACTION_MOVE:
      if (mode == DRAG) {

        // Re-checked on every move; once the image fits, moves stop panning and are not consumed.
        if (!dragAble()) {

          return false;
        }

        // 移动页面
        translateMatrix(event);

      } else if (mode == ZOOM) {

        // 如果不支持缩放
        if (!enableZoom) {
          // 事件处理结束
          return false;
        }
        // 缩放状态
        // 判断是否是缩放事件
        float newDist = spacing(event);
        // Moves with fingers 10 pixels apart or less are skipped, keeping the ratio away from
        // near-zero distances.
        if (newDist <= SQUARE_THRESHOLD) {
          break;
        }

        // 与最后一个事件对比，判断是缩小还是放大
        float scale = newDist / oldDist;

        // 恢复
        matrix.set(savedMatrix);
        // Scale is relative to the finger distance at pointer down and applied to the snapshot
        // from then, so it does not compound per event. Example: fingers 200 pixels apart at start
        // and 300 now give 1.5 around the midpoint recorded at pointer down.
        matrix.postScale(scale, scale, mid.x, mid.y);

        logger.d("zoom(%s)", scale);

      }
      break;

    // 手指离开屏幕
    case MotionEvent.ACTION_UP:
      mode = NONE;
      // Returns before the oldX update and the clamp below.
      return false;

    // 当有非主要点按下的
    case MotionEvent.ACTION_POINTER_DOWN:

      logger.d("pointerDown");
      attemptClaimDrag();

      bMovePage = false;
      transOldX = Float.MAX_VALUE;
      transStartX = Float.MAX_VALUE;

      oldDist = spacing(event);
      // 两指距离过小时不进入缩放
      if (oldDist <= SQUARE_THRESHOLD) {
        break;
      }
      // Snapshot and midpoint are taken only when a pinch really starts; otherwise mode keeps its
      // previous value.
      savedMatrix.set(matrix);
      midPoint(mid, event);
      mode = ZOOM;

      break;

    // 当非主要手指离开屏幕时
    case MotionEvent.ACTION_POINTER_UP:
      // Lifting a non-last finger ends both drag and zoom; nothing more moves until a new down or
      // pointer-down event.
      mode = NONE;
      break;
    }

    // Read by translateMatrix, which pans by the difference to these values on the next move.
    oldX = event.getX();
    oldY = event.getY();

    // 这个是扩展功能
    matrixTurning(matrix, view);

    // Applied after matrixTurning has clamped it, so what is drawn always follows the edge, scale
    // and centring rules.
    view.setImageMatrix(matrix);

    // 事件已处理
    return true;
  }

  /**
   * 自动调整图片范围到窗口
   */
  public void packImage(boolean fitByShort) {
    // Sets a fresh scale and offset from the view size, the image size and three flags. Small
    // images only shrink to fit; near-square images fit the width; others fit width or height by
    // orientation, adjusted by autoStrech and inverted by fitByShort. Example: view 1080x1920,
    // image 2000x1000, autoStrech on: fitted to height it would be 3840 wide, so it counts as
    // long; fitByShort true inverts that, giving scale 0.54 and a 1080x540 image centred at Y 690.
    // With fitByShort false it scales 1.92 to fill the height, unless fullStrech is false, which
    // shrinks it back to 0.54.
    float values[] = new float[9];
    matrix.getValues(values);

    int w = getWidth();
    int h = getHeight();
    Drawable drawable = getDrawable();
    if (drawable == null) {
      return;
    }
    int bW = drawable.getIntrinsicWidth();
    int bH = drawable.getIntrinsicHeight();
    int transW = (int) (bW * values[Matrix.MSCALE_X]);
    int transH = (int) (bH * values[Matrix.MSCALE_Y]);

    // 重置顶部坐标
    values[Matrix.MTRANS_X] = 0;
    values[Matrix.MTRANS_Y] = 0;

    // Only images no wider than normalViewThreshold and under 640 pixels high keep their current
    // scale, shrunk just enough to fit.
    if ((bW <= normalViewThreshold) && (bH < 640)) {
      // 小图处理
      if (transW > w) {
        // 用完全拉伸
        values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) w / (float) bW;
      }

      if (transH > h) {
        // 用完全拉伸
        values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) h / (float) bH;
      }
    } else {

      // 如果一张图的比例 和长宽均在 SQUARE_THRESHOLD 范围内  拉成屏幕的宽度
      if (Math.abs(bW - bH) < SQUARE_THRESHOLD) {
        values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) w / (float) bW;
      } else {
        // 判断是否长且狭长
        boolean isTooLong = false;
        if (bW < bH) {
          isTooLong = true;
        } else {
          isTooLong = false;
        }

        // 自动拉伸且不是陡长图时 按另一边拉伸后的大小判断是否超出窗口
        if (isAutoStrech() && !(bW * 2 < bH)) {
          // Image width when fitted to the view height, and image height when fitted to the view
          // width.
          double fitHeightW = (double) h * bW / bH;
          double fitWidthH = (double) bH * w / bW;
          if (!isTooLong) {
            if (w < fitHeightW) {
              isTooLong = true;
            }
          } else if (h < fitWidthH) {
            isTooLong = false;
          }
        }

        // 这里颠倒了一下认识
        if (!isTooLong) {
          // fitByShort true inverts the choice made above; false keeps it.
          if (fitByShort) {
            isTooLong = true;
          } else {
            isTooLong = false;
          }
        } else {
          if (fitByShort) {
            isTooLong = false;
          } else {
            isTooLong = true;
          }
        }

        if (!isTooLong) {
          values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) w / (float) bW;
        }

        if (isTooLong) {
          // 用完全拉伸
          values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) h / (float) bH;
        }

        // 不允许完全拉伸时 超出窗口则缩小
        boolean CONST_STRECH = isFullStrech();

        transW = (int) (bW * values[Matrix.MSCALE_X]);
        transH = (int) (bH * values[Matrix.MSCALE_Y]);
        if (!CONST_STRECH) {
          // 满足条件缩小
          if (transW > w) {
            values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) w / (float) bW;
          }
          if (transH > h) {
            values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) h / (float) bH;
          }
        }
      }
    }

    transW = (int) (bW * values[Matrix.MSCALE_X]);
    transH = (int) (bH * values[Matrix.MSCALE_Y]);

    // Images at most twice as tall as wide are centred; taller ones keep offset 0,0 when
    // fitByShort is true, so their top-left corner shows first.
    if (bH <= bW * 2) {
      values[Matrix.MTRANS_X] = w / 2.0F - transW / 2.0F;
      values[Matrix.MTRANS_Y] = h / 2.0F - transH / 2.0F;
    } else {
      // 陡长图只在不按短边适应时居中
      if (!fitByShort) {
        values[Matrix.MTRANS_X] = w / 2.0F - transW / 2.0F;
        values[Matrix.MTRANS_Y] = h / 2.0F - transH / 2.0F;
      }
    }

    matrix.setValues(values);
    setImageMatrix(matrix);
  }

  /**
   * @param autoStrech the autoStrech to set
   */
  public void setAutoStrech(boolean autoStrech) {
    this.autoStrech = autoStrech;
  }

  /**
   * 填充的时候 短边还是长边 true就短边, false就长边
   * 
   * @param fitByShort the fitByShort to set
   */
  public void setFitByShort(boolean fitByShort) {
    this.fitByShort = fitByShort;
  }

  /**
   * 过多填充情况下 是否继续拉伸 true为允许 false为不
   * 
   * @param fullStrech the fullStrech to set
   */
  public void setFullStrech(boolean fullStrech) {
    this.fullStrech = fullStrech;
  }

  @Override
  public void setImageBitmap(Bitmap bm) {
    // The flag is set before the super call, and init runs after it so the fit uses the new
    // bitmap's size.
    isSetBitmap = true;
    super.setImageBitmap(bm);
    init();
  }

  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    // The super constructors set android:src before this class's fields exist.
    if (matrix != null) {
      init();
    }
  }

  @Override
  public void setImageResource(int resId) {
    super.setImageResource(resId);
    init();
  }

  /**
   * 设置不符合份额的最小图片值
   * 
   * @param normalViewThreshold the normalViewThreshold to set
   */
  public void setNormalViewThreshold(int normalViewThreshold) {
    this.normalViewThreshold = normalViewThreshold;
  }

  /**
   * @param pageMoveListener the pageMoveListener to set
   */
  public void setPageMoveListener(PageMoveListener pageMoveListener) {
    this.pageMoveListener = pageMoveListener;
  }

  /**
   * 初始化
   * 
   * @param fitByShort
   */
  public void init(boolean fitByShort) {

    // 初始化阈值
    nextThreshold = ScreenUtility.getPixelFromDP(NEXT_THRESHOLD_NARMAL);

    matrixTurning(matrix, this);

    setImageMatrix(matrix);

    packImage(fitByShort);
    this.fitByShort = fitByShort;

  }

}

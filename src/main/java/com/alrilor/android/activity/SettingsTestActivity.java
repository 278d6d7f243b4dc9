/*
 * Lets the user enter a server's IP, port, encryption method and password, checks them, and saves
 * them as a new MkProtoServerDto before returning to HomeActivity. onCreate binds the views, then
 * initUI attaches the input filters, the method suggestions and the button listener, and
 * configureActionBar sets up the toolbar. A tap on the create button runs create. It validates the
 * fields, disables the button, shows a progress dialog and persists the server. One second later
 * it calls onCreateSuccess, which announces the server over EventBus and leaves. The shown dialog
 * is kept in a field so onDestroy can dismiss it.
 */
package com.alrilor.android.activity;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenreren.android.R;
import com.alrilor.android.activity.home.HomeActivity;
import com.alrilor.android.customview.textview.IntegerInputFilterMinMax;
import com.alrilor.android.loader.event.CloudServerAddedEvent;
import com.alrilor.android.model.MkProtoServerDto;
import com.alrilor.android.model.base.BaseApiDto;
import com.alrilor.android.persistence.CloudServerDataSource;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.TransactionUtil;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class SettingsTestActivity extends AppCompatActivity {
  private static Logger logger = Logger.getLogger(SettingsTestActivity.class);

  /**
   * Suggestions for the encryption-method AutoCompleteTextView; the field still takes free text,
   * so a value outside this list also passes validate.
   */
  public String[] encryptMethods = {"C", "C++", "Java", "C#", "PHP", "JavaScript", "jQuery", "AJAX", "JSON"};

  @BindView(com.lapism.searchview.R.id.toolbar)
  public Toolbar toolbar;

  @BindView(R.id.txt_title)
  public TextView txtTitle;

  @BindView(R.id.input_ip)
  public EditText inputIp;

  @BindView(R.id.input_port)
  public EditText inputPort;

  @BindView(R.id.encrypt_method)
  public AutoCompleteTextView edtEncryptMethod;

  @BindView(R.id.encrypt_pass)
  public EditText edtEncryptPass;

  @BindView(R.id.btn_create)
  public AppCompatButton btnCreate;

  /**
   * Set by create and read by onDestroy, so a dialog still open when the activity is destroyed
   * gets dismissed.
   */
  private ProgressDialog shownProgressDialog;

  private void configureActionBar() {
    if(toolbar != null) {
      setSupportActionBar(toolbar);
      // The stock back arrow is tinted white with SRC_ATOP before it becomes the home indicator.
      Drawable upArrow = getResources().getDrawable(androidx.preference.R.drawable.abc_ic_ab_back_material);
      upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setHomeAsUpIndicator(upArrow);

      setTitle();
    }
  }

  private void create() {
    // Validation runs before anything is disabled or shown, so a failed attempt leaves the button
    // usable through onCreateFailed.
    if (!validate()) {
      onCreateFailed();
      return;
    }

    // Stays disabled until onCreateSuccess re-enables it, so a second tap cannot save a duplicate
    // server while the dialog is up.
    btnCreate.setEnabled(false);

    final ProgressDialog progressDialog = new ProgressDialog(SettingsTestActivity.this);
    progressDialog.setIndeterminate(true);
    progressDialog.setMessage("Creating...");
    progressDialog.show();
    shownProgressDialog = progressDialog;

    String ip = inputIp.getText().toString();
    String port = inputPort.getText().toString();
    String encrypt_method = edtEncryptMethod.getText().toString();
    String encrypt_pass = edtEncryptPass.getText().toString();
    // A parse failure would leave 0, but validate has already rejected any port that does not
    // parse to a non-zero int.
    int port_int = 0;
    try {
      port_int = Integer.parseInt(port);
    } catch (Exception ignored) {
    }

    // The record gets a fresh local id and a DIRTY sync state; host, port and the encryption
    // fields come from the form, and the rest are fixed values.
    final MkProtoServerDto server = new MkProtoServerDto();
    server.setId(BaseApiDto.newLocalId());
    server.setCreatedAt(new Date());
    server.setSyncState(BaseApiDto.SyncState.DIRTY);
    server.setHost(ip);
    server.setPort(port_int);
    server.setEncrypt_method(encrypt_method);
    server.setEncrypt_pass(encrypt_pass);
    server.setServer_type("mkproto");
    server.setName("Example US - 3");
    server.setDescription("the Land of the free and the home of the brave");
    server.setIcon("FLAG_USA");
    server.setLongitude(270f);
    server.setLatitude(420f);
    CloudServerDataSource.getInstance().save(server);

    // The Handler is created on the thread that ran the click, so the callback runs there after
    // 1000 ms; the save above has already finished by then.
    new Handler().postDelayed(
            new Runnable() {
              public void run() {
                onCreateSuccess(server);
                if (progressDialog.isShowing()) {
                  progressDialog.dismiss();
                }
              }
            }, 1000);
  }

  private void initUI() {
    // Rebuilds the text as it would read after the edit, and rejects the edit by returning an
    // empty replacement unless the text is a prefix of a dotted IPv4 address: one to four groups
    // of one to three digits, each no greater than 255. Deletions, where end equals start, are
    // always accepted.
    InputFilter ipIntervalFilter = new InputFilter() {
      public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if(end > start) {
          String destTxt = dest.toString();
          String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);
          if (!resultingTxt.matches ("^\\d{1,3}(\\." +
                  "(\\d{1,3}(\\." +
                  "(\\d{1,3}(\\." +
                  "(\\d{1,3})?)?)?)?)?)?")) {

            return "";
          } else {
            // split drops the trailing empty piece of a text such as "192.168.", so
            // Integer.valueOf sees only digit groups. Typing 2 after "19" gives "192", which
            // passes, so null keeps the edit. Typing 6 after "25" gives "256", which fits the
            // pattern but exceeds 255 and is dropped. "1923" fails the pattern itself.
            String[] splits = resultingTxt.split("\\.");
            for (int i = 0; i < splits.length; i++) {
              if (Integer.valueOf(splits[i]) > 255) {
                return "";
              }
            }
          }
        }
        return null;
      }
    };
    inputIp.setFilters(new InputFilter[]{ipIntervalFilter});

    // Interval filter for input
    InputFilter portIntervalFilter = new IntegerInputFilterMinMax("1", "65535");
    inputPort.setFilters(new InputFilter[]{portIntervalFilter});



    ArrayAdapter<String> adapter = new ArrayAdapter<String>
            (this,android.R.layout.select_dialog_singlechoice,encryptMethods);

    edtEncryptMethod.setThreshold(1);//will start working from first character
    edtEncryptMethod.setAdapter(adapter);//setting the adapter data into the AutoCompleteTextView

    btnCreate.setOnClickListener(new View.OnClickListener() {
      // Clicks go through the static runCreate, which just calls create on the given activity.
      public void onClick(View v) { runCreate(SettingsTestActivity.this); }
    });
  }

  private void setTitle() {
    if(txtTitle != null) {
      String title = "test";
      txtTitle.setText(title);
    }
  }

  /**
   * Checks the fields in order and stops at the first failure, setting an error on that field;
   * fields checked earlier have their errors cleared. A port of "0" parses to 0 and is rejected.
   * Text too large for an int, such as "99999999999", throws in the parse, stays 0 and is rejected
   * too.
   */
  private boolean validate() {
    String ip = inputIp.getText().toString();
    String port = inputPort.getText().toString();
    String encrypt_method = edtEncryptMethod.getText().toString();
    String encrypt_pass = edtEncryptPass.getText().toString();

    if (ip.isEmpty()) {
      inputIp.setError("enter a valid ip address");
      return false;
    } else {
      inputIp.setError(null);
    }

    if (port.isEmpty()) {
      inputPort.setError("enter a valid port number");
      return false;
    } else {
      int port_int = 0;
      try {
        port_int = Integer.parseInt(port);
      } catch (Exception ignored) {
      }
      if(port_int ==  0 ) {
        inputPort.setError("port number must be integer and should in range of 1 - 65535");
        return false;
      } else {
        inputPort.setError(null);
      }
    }

    if (encrypt_method.isEmpty()) {
      edtEncryptMethod.setError("enter a valid Encryption Method");
      return false;
    } else {
      edtEncryptMethod.setError(null);
    }

    if (encrypt_pass.isEmpty()) {
      edtEncryptPass.setError("enter a valid Encryption Password");
      return false;
    } else {
      edtEncryptPass.setError(null);
    }

    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The fullscreen flag is added before setContentView. ButterKnife.bind must come before initUI
    // and configureActionBar, because both read the bound views.
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_settings_test_edit);

    ButterKnife.bind(this);

    initUI();
    configureActionBar();
  }

  public static void runCreate(SettingsTestActivity settingTestActivity) {
    settingTestActivity.create();
  }

  public void onCreateFailed() {
    Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();
    btnCreate.setEnabled(true);
  }

  /**
   * Runs from the delayed callback in create. It re-enables the button and publishes
   * CloudServerAddedEvent so subscribers learn of the saved server, then navigates to
   * HomeActivity.
   */
  public void onCreateSuccess(MkProtoServerDto server) {
    btnCreate.setEnabled(true);
    EventBus.getDefault().post(new CloudServerAddedEvent(server));
    TransactionUtil.goToFinish(SettingsTestActivity.this, HomeActivity.class);
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar's up arrow closes the activity with the same slide animation as the back key.
      case android.R.id.home:
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    // A progress dialog still showing when the activity goes away is dismissed here before the
    // superclass teardown.
    if (shownProgressDialog != null && shownProgressDialog.isShowing()) {
      shownProgressDialog.dismiss();
    }
    shownProgressDialog = null;
    super.onDestroy();
  }
}

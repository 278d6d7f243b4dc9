// Stand-in for the update library's UpdateInfo (ezy.boost.update), which no registry serves. Own
// code: the version-check reply as HomeActivity's parser fills it with Gson.
package ezy.boost.update;

public class UpdateInfo {
    public boolean hasUpdate;
    public int versionCode;
    public String versionName;
    public String updateContent;
    public String url;
}

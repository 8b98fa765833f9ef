// Stand-in for the accessor interface that Realm Java generates for app.model.Favorite.
package io.realm;

import app.model.Language;
import java.util.Date;

public interface model_FavoriteRealmProxyInterface {
    Date realmGet$createdAt();
    Language realmGet$backupFolder();
    Language realmGet$folder();
    String realmGet$id();
    String realmGet$tag();
    String realmGet$title();
    String realmGet$url();
    void realmSet$backupFolder(Language backupFolder);
    void realmSet$createdAt(Date date);
    void realmSet$folder(Language folder);
    void realmSet$id(String id);
    void realmSet$tag(String tag);
    void realmSet$title(String title);
    void realmSet$url(String url);
}

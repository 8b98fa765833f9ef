/*
 * Stores and reads the app's Realm data: languages, recent language selections per direction,
 * Bookmark and Favorite rows, and HistoryItem rows. Each method that touches data opens the
 * default Realm itself and closes it before returning. Callers therefore pass and receive detached
 * objects, since lookups hand back copies made with copyFromRealm rather than live rows. Writes go
 * through explicit begin/commit pairs or executeTransaction. A HistoryItem row carries two flags,
 * starred and in history, and deleteHistoryItems removes the row and its file only once neither
 * list still holds it.
 */
package app.core;

import app.enums.LanguageDirection;
import app.enums.TranslationMode;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.model.Bookmark;
import app.model.Favorite;
import app.model.HistoryItem;
import app.model.Language;
import app.model.LanguageSelection;
import app.translate.util.FileDeleter;
import widget.WidgetRefresher;

/**
 * Manages database operations.
 * Handles CRUD operations for history items, translations, and language selections.
 */
public class DatabaseManager {


  /**
   * Lazily created single instance; it holds no other state, as each call opens its own Realm.
   */
  private static DatabaseManager instance;

  private DatabaseManager() {
  }

  /**
   * Synchronized so that concurrent first calls create only one instance.
   */
  public static synchronized DatabaseManager getInstance() {
    if (instance == null) {
      instance = new DatabaseManager();
    }
    return instance;
  }

  /**
   * Inserts every given language in one transaction, so the batch commits together; an empty list
   * commits an empty transaction.
   */
  public void insertLanguages(List<Language> languages) {
    Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    for (Language language : languages) {
      realm.copyToRealm(language);
    }
    realm.commitTransaction();
    realm.close();
  }

  /**
   * Records that a language was picked for one direction and keeps at most five selections per
   * typeLanguage, the newest by createdAt. Example: picking an already-recorded language only
   * moves its createdAt to now, so it sorts first again. Picking a new one when five exist inserts
   * it and leaves six, and the oldest one, at index 5 after the descending sort, is deleted.
   */
  public void saveLanguage(LanguageSelection selection) {
    Realm realm = Realm.getDefaultInstance();
    var existing = realm.where(LanguageSelection.class)
        .beginGroup()
        .equalTo("languageId", selection.getLanguageId())
        .equalTo("typeLanguage", selection.getTypeLanguage())
        .endGroup()
        .findFirst();

    // The lookup runs before the transaction; the existing row is live, so changing its date must
    // happen inside one.
    realm.beginTransaction();

    if (existing != null) {
      existing.setCreatedAt(new Date());
      realm.commitTransaction();
    } else {
      realm.copyToRealm(selection);
      // Committed before the count, so the new row is included in the query below.
      realm.commitTransaction();
      // check number of selections <= 5
      var selections = realm.where(LanguageSelection.class)
          .equalTo("typeLanguage", selection.getTypeLanguage())
          .sort("createdAt", Sort.DESCENDING)
          .findAll();

      int max = 5;
      if (selections.size() > max) {
        realm.beginTransaction();
        // The results are sorted newest first, so every index from max upward is older than the
        // kept ones; they are deleted from the end, as live results shrink with each delete.
        for (int i = selections.size() - 1; i >= max; i--) {
          selections.get(i).deleteFromRealm();
        }
        realm.commitTransaction();
      }
    }
    realm.close();
  }

  /**
   * Inserts the bookmark or overwrites the row with the same primary key, then refreshes the
   * widget once the Realm is closed.
   */
  public void insertTranslation(Bookmark translation) {
    Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    realm.copyToRealmOrUpdate(translation);
    realm.commitTransaction();
    realm.close();
    WidgetRefresher.getInstance().refresh();
  }

  /**
   * Same upsert as insertTranslation, but for Favorite rows and without a widget refresh.
   */
  public void insertTranslationEntry(Favorite item) {
    Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    realm.copyToRealmOrUpdate(item);
    realm.commitTransaction();
    realm.close();
  }

  /**
   * Upserts by primary key; compare saveHistoryItem, which inserts with copyToRealm and refreshes
   * the widget.
   */
  public void insertHistoryItem(HistoryItem item) {
    Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    realm.copyToRealmOrUpdate(item);
    realm.commitTransaction();
    realm.close();
  }

  /**
   * Stamps the star with the current time.
   */
  public void setStarred(HistoryItem item, boolean isStarred) {
    setStarred(item, isStarred, new Date());
  }

  /**
   * Starring also sets starredAt to the given time.
   */
  public void setStarred(HistoryItem item, boolean isStarred, Date starredTime) {
    // Try-with-resources closes the Realm even if the query or transaction throws. Errors are only
    // printed, so a caller cannot tell a failure from an unknown id, which does nothing.
    try (Realm realm = Realm.getDefaultInstance()) {
      HistoryItem stored = realm.where(HistoryItem.class).equalTo("id", item.getId()).findFirst();
      if (stored != null) {
        realm.executeTransaction(transactionRealm -> updateStarredInTransaction(stored, isStarred, starredTime, transactionRealm));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Replaces only the line and block lists of the stored row, so its flags and times stay as they
   * are stored.
   */
  public void updateHistory(HistoryItem item) {
    try (Realm realm = Realm.getDefaultInstance()) {
      // Only the id of the passed item is used to find the row; its fields other than the two
      // lists are ignored.
      HistoryItem stored = realm.where(HistoryItem.class).equalTo("id", item.getId()).findFirst();
      if (stored != null) {
        realm.executeTransaction(transactionRealm -> {
          stored.setLineItems(item.getLineItems());
          stored.setBlockItems(item.getBlockItems());
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sets the history flag and detectedAt together, and detectedAt is the time the history list is
   * sorted by. detectedAt is overwritten even when the flag is cleared. The widget is refreshed
   * whether or not the row was found.
   */
  public void setInHistory(HistoryItem item, boolean isInHistory, Date detectedTime) {
    try (Realm realm = Realm.getDefaultInstance()) {
      HistoryItem stored = realm.where(HistoryItem.class)
          .equalTo("id", item.getId())
          .findFirst();
      if (stored != null) {
        realm.executeTransaction(transactionRealm -> updateHistoryInTransaction(stored, isInHistory, detectedTime, transactionRealm));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    WidgetRefresher.getInstance().refresh();
  }

  /**
   * Deletes the row whatever its starred or history flags are, removing its file first; an unknown
   * id does nothing.
   */
  public void deleteHistoryItem(HistoryItem item) {
    Realm realm = Realm.getDefaultInstance();
    HistoryItem stored = realm.where(HistoryItem.class)
        .equalTo("id", item.getId())
        .findFirst();
    if (stored != null) {
      FileDeleter.delete(stored.getFilePath());
      realm.beginTransaction();
      stored.deleteFromRealm();
      realm.commitTransaction();
    }
    realm.close();
  }

  /**
   * Removes items from one list view. Example: with fromHistory true, a starred item only loses
   * its history flag and stays in the starred list, while an unstarred one is deleted along with
   * its file. With false the roles swap. All changes commit in one transaction.
   */
  public void deleteHistoryItems(ArrayList<HistoryItem> items, boolean fromHistory) {
    Realm realm = Realm.getDefaultInstance();
    // Only ids are sent to the query, so the passed objects may be detached copies.
    String[] ids = new String[items.size()];
    int idx = 0;
    for (HistoryItem item : items) {
      ids[idx] = item.getId();
      idx++;
    }
    RealmResults<HistoryItem> stored = realm.where(HistoryItem.class)
        .in("id", ids)
        .findAll();
    // When nothing matches, the transaction is skipped.
    if (stored != null && stored.size() > 0) {
      realm.beginTransaction();
      for (HistoryItem hItem : stored) {
        if (fromHistory) {
          // History list
          if (hItem.isStarred()) {
            // Still starred => only clear the history flag
            hItem.setHistory(false);
          } else {
            // Not starred => delete from DB
            FileDeleter.delete(hItem.getFilePath());
            hItem.deleteFromRealm();
          }
        } else {
          // Starred list
          if (hItem.isHistory()) {
            // Still in history => only clear the starred flag
            hItem.setStarred(false);
          } else {
            // Not in history => delete from DB
            FileDeleter.delete(hItem.getFilePath());
            hItem.deleteFromRealm();
          }
        }
      }
      realm.commitTransaction();
    }
    realm.close();
  }

  /**
   * Looks up by id only; nothing happens when no row matches.
   */
  public void deleteTranslation(Bookmark translation) {
    Realm realm = Realm.getDefaultInstance();
    RealmObject stored = realm.where(Bookmark.class)
        .equalTo("id", translation.getId())
        .findFirst();
    if (stored != null) {
      realm.beginTransaction();
      stored.deleteFromRealm();
      realm.commitTransaction();
    }
    realm.close();
  }

  /**
   * Deletes every bookmark whose id is in the list, in one transaction; ids with no row are simply
   * not matched by the in-query.
   */
  public void deleteTranslations(ArrayList<Bookmark> translations) {
    Realm realm = Realm.getDefaultInstance();
    String[] ids = new String[translations.size()];
    int idx = 0;
    for (Bookmark translation : translations) {
      ids[idx] = translation.getId();
      idx++;
    }
    RealmResults stored = realm.where(Bookmark.class).in("id", ids).findAll();
    if (stored != null) {
      realm.beginTransaction();
      stored.deleteAllFromRealm();
      realm.commitTransaction();
    }
    realm.close();
  }

  /**
   * Same batch delete as deleteTranslations, for Favorite rows.
   */
  public void deleteTranslationEntries(ArrayList<Favorite> entries) {
    Realm realm = Realm.getDefaultInstance();
    String[] ids = new String[entries.size()];
    int idx = 0;
    for (Favorite entry : entries) {
      ids[idx] = entry.getId();
      idx++;
    }
    RealmResults stored = realm.where(Favorite.class).in("id", ids).findAll();
    if (stored != null) {
      realm.beginTransaction();
      stored.deleteAllFromRealm();
      realm.commitTransaction();
    }
    realm.close();
  }

  /**
   * Returns a detached copy, or null for an unknown id. The copy stays readable after the Realm is
   * closed, but edits to it are stored only when it is passed back to a write method.
   */
  public HistoryItem findHistoryItem(String id) {
    Realm realm = Realm.getDefaultInstance();
    HistoryItem live = realm.where(HistoryItem.class).equalTo("id", id).findFirst();
    HistoryItem item = (live != null) ? realm.copyFromRealm(live) : null;
    realm.close();
    return item;
  }

  /**
   * Returns either the starred list or the history list, newest first; an item with both flags set
   * appears in both queries.
   */
  public ArrayList<HistoryItem> getHistoryItems(boolean isStarred) {
    Realm realm = Realm.getDefaultInstance();
    RealmQuery<HistoryItem> query = realm.where(HistoryItem.class);
    if (isStarred) {
      query.equalTo("isStarred", true); // Query where isStarred is true
      query.sort("starredAt", Sort.DESCENDING); // Sort by starred time
    } else {
      query.equalTo("isHistory", true);
      query.sort("detectedAt", Sort.DESCENDING);
    }
    // The copies are detached, so the list remains usable after the Realm is closed below.
    ArrayList<HistoryItem> results = (ArrayList<HistoryItem>) realm.copyFromRealm(query.findAll());
    realm.close();
    return results;
  }

  /**
   * Returns the language last picked for a direction, matching type.toString() against the
   * typeLanguage strings that saveLanguage stores. With no selection, or one whose language id
   * matches no stored language, it falls back to the first language whose type is Translate or
   * Both. At least one such language must therefore be stored.
   */
  public Language findLatestLanguage(LanguageDirection type) {
    Realm realm = Realm.getDefaultInstance();
    LanguageSelection latestSelection = realm.where(LanguageSelection.class)
        .equalTo("typeLanguage", type.toString())
        .sort("createdAt", Sort.DESCENDING)
        .findFirst();

    Language language = null;
    if (latestSelection != null) {
      language = findLanguageById(latestSelection.getLanguageId());
    }
    if (language == null) {
      language = findLanguagesByTypes(new Integer[]{
          TranslationMode.Translate.getValue(),
          TranslationMode.Both.getValue()
      }).get(0);
    }
    realm.close();
    return language;
  }

  /**
   * The lookups by key, id and localized name share one pattern: the first match as a detached
   * copy, or null.
   */
  public Language findLanguageByKey(String key) {
    Realm realm = Realm.getDefaultInstance();
    Language live = realm.where(Language.class).equalTo("key", key).findFirst();
    Language item = (live != null) ? realm.copyFromRealm(live) : null;
    realm.close();
    return item;
  }

  public Language findLanguageById(String id) {
    Realm realm = Realm.getDefaultInstance();
    Language live = realm.where(Language.class).equalTo("id", id).findFirst();
    Language item = (live != null) ? realm.copyFromRealm(live) : null;
    realm.close();
    return item;
  }

  public Language findLanguageByName(String name) {
    Realm realm = Realm.getDefaultInstance();
    Language live = realm.where(Language.class).equalTo("localizedName", name).findFirst();
    Language item = (live != null) ? realm.copyFromRealm(live) : null;
    realm.close();
    return item;
  }

  /**
   * Returns the languages whose type is any of the given values, as detached copies in query
   * order.
   */
  public ArrayList<Language> findLanguagesByTypes(Integer... types) {
    Realm realm = Realm.getDefaultInstance();
    RealmQuery<Language> query = realm.where(Language.class);
    query.in("type", types);
    ArrayList<Language> results = (ArrayList<Language>) realm.copyFromRealm(query.findAll());
    realm.close();
    return results;
  }

  /**
   * Offline languages are filtered in the query, and the copied plain objects are then sorted by
   * name, ignoring case.
   */
  public ArrayList<Language> getOfflineLanguages() {
    Realm realm = Realm.getDefaultInstance();
    RealmQuery<Language> query = realm.where(Language.class);
    query.equalTo("offline", true);
    ArrayList<Language> results = (ArrayList<Language>) realm.copyFromRealm(query.findAll());
    Collections.sort(results, (lhs, rhs) -> compareByName(lhs, rhs));
    realm.close();
    return results;
  }

  /**
   * Lists the languages picked for a direction, newest first. Each id is resolved with
   * findLanguageById, which opens its own Realm instance, and an id with no stored language adds
   * null to the list.
   */
  public ArrayList<Language> getLanguagesByLanguageType(LanguageDirection type) {
    Realm realm = Realm.getDefaultInstance();
    RealmResults<LanguageSelection> selections = realm.where(LanguageSelection.class)
        .equalTo("typeLanguage", type.toString())
        .sort("createdAt", Sort.DESCENDING)
        .findAll();

    ArrayList<Language> items = new ArrayList<>();
    for (LanguageSelection s : selections) {
      Language language = findLanguageById(s.getLanguageId());
      items.add(language);
    }

    realm.close();
    return items;
  }

  public Bookmark findTranslation(String id) {
    Realm realm = Realm.getDefaultInstance();
    Bookmark live = realm.where(Bookmark.class).equalTo("id", id).findFirst();
    Bookmark item = (live != null) ? realm.copyFromRealm(live) : null;
    realm.close();
    return item;
  }

  /**
   * Finds a bookmark only when all five values match. Title and url hold the two texts, folder.key
   * and backupFolder.key hold the source and target keys through linked objects, and tag holds the
   * type.
   */
  public Bookmark findTranslationByTexts(
      String originalText,
      String translateText,
      String fromKey,
      String toKey,
      String type) {
    Realm realm = Realm.getDefaultInstance();
    Bookmark live = realm.where(Bookmark.class)
        .beginGroup()
        .equalTo("title", originalText)
        .and()
        .equalTo("folder.key", fromKey)
        .and()
        .equalTo("url", translateText)
        .and()
        .equalTo("backupFolder.key", toKey)
        .and()
        .equalTo("tag", type)
        .endGroup()
        .findFirst();
    Bookmark item = (live != null) ? realm.copyFromRealm(live) : null;
    realm.close();
    return item;
  }

  /**
   * Bookmarks with the given tag, newest createdAt first, as detached copies.
   */
  public ArrayList<Bookmark> getTranslationsByType(String type) {
    Realm realm = Realm.getDefaultInstance();
    ArrayList<Bookmark> results = (ArrayList<Bookmark>) realm.copyFromRealm(realm.where(Bookmark.class)
        .equalTo("tag", type)
        .sort("createdAt", Sort.DESCENDING)
        .findAll());
    realm.close();
    return results;
  }

  public Favorite findTranslationEntryById(String id) {
    Realm realm = Realm.getDefaultInstance();
    Favorite live = realm.where(Favorite.class).equalTo("id", id).findFirst();
    Favorite item = (live != null) ? realm.copyFromRealm(live) : null;
    realm.close();
    return item;
  }

  /**
   * The newest Favorite for a tag by createdAt, or null when none has that tag.
   */
  public Favorite findLatestTranslationEntry(String type) {
    Realm realm = Realm.getDefaultInstance();
    Favorite latest = realm.where(Favorite.class)
        .equalTo("tag", type)
        .sort("createdAt", Sort.DESCENDING)
        .findFirst();
    Favorite item = (latest != null) ? realm.copyFromRealm(latest) : null;
    realm.close();
    return item;
  }

  /**
   * Favorites with the given tag, newest createdAt first, as detached copies.
   */
  public ArrayList<Favorite> getTranslationEntriesByType(String type) {
    Realm realm = Realm.getDefaultInstance();
    ArrayList<Favorite> results = (ArrayList<Favorite>) realm.copyFromRealm(realm.where(Favorite.class)
        .beginGroup()
        .equalTo("tag", type)
        .endGroup()
        .sort("createdAt", Sort.DESCENDING)
        .findAll());
    realm.close();
    return results;
  }

  /**
   * Inserts a new history row inside executeTransaction, which rolls the transaction back on an
   * exception. The error is printed, and the widget is refreshed either way.
   */
  public void saveHistoryItem(HistoryItem item) {
    try (Realm realm = Realm.getDefaultInstance()) {
      realm.executeTransaction(transactionRealm -> insertHistoryItemInTransaction(item, transactionRealm));
    } catch (Exception e) {
      e.printStackTrace();
    }
    WidgetRefresher.getInstance().refresh();
  }

  /**
   * Case-insensitive name order used by getOfflineLanguages.
   */
  private static int compareByName(Language lhs, Language rhs) {
    return lhs.getName().compareToIgnoreCase(rhs.getName());
  }

  private static void insertHistoryItemInTransaction(HistoryItem item, Realm transactionRealm) {
    transactionRealm.copyToRealm(item);
  }

  /**
   * Unstarring leaves starredAt as it was; only starring stamps a new time.
   */
  private static void updateStarredInTransaction(HistoryItem stored, boolean isStarred, Date starredTime, Realm transactionRealm) {
    stored.setStarred(isStarred);
    // The starred list is sorted by this time.
    if (isStarred) {
      stored.setStarredAt(starredTime);
    }
  }

  private static void updateHistoryInTransaction(HistoryItem stored, boolean isInHistory, Date detectedTime, Realm transactionRealm) {
    stored.setHistory(isInHistory);
    stored.setDetectedAt(detectedTime);
  }
}

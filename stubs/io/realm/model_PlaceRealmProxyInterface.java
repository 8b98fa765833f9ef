// Stand-in for the accessor interface that Realm Java generates for app.model.Place.
package io.realm;

public interface model_PlaceRealmProxyInterface {
    RealmList<Integer> realmGet$coords();
    String realmGet$address();
    String realmGet$name();
    String realmGet$note();
    boolean realmGet$active();
    boolean realmGet$visible();
    int realmGet$count();
    int realmGet$priority();
    int realmGet$rank();
    int realmGet$weight();
    void realmSet$active(boolean active);
    void realmSet$address(String address);
    void realmSet$coords(RealmList<Integer> coords);
    void realmSet$count(int count);
    void realmSet$name(String name);
    void realmSet$note(String note);
    void realmSet$priority(int priority);
    void realmSet$rank(int rank);
    void realmSet$visible(boolean visible);
    void realmSet$weight(int weight);
}

/*
 * Stores a place with text fields, active and visible flags, four int counters and a list of
 * integer coordinates. getBounds turns the first eight coordinates into a Quadrilateral and passes
 * visible as its flipped flag. Quadrilateral.toIntList emits the same eight-value order, so a
 * shape can be written back into coords. The copy constructor copies the text fields, both flags
 * and the coords reference. count, priority, rank and weight are left at zero in the copy.
 */
package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.model_PlaceRealmProxyInterface;

public class Place extends RealmObject implements model_PlaceRealmProxyInterface {

    private String name;
    private String address;
    private String note;
    private boolean active;
    private boolean visible;
    private int count;
    private int priority;
    private int rank;
    private int weight;

    /**
     * Expected layout is x1,y1,x2,y2,x4,y4,x3,y3, matching the Quadrilateral constructor's
     * parameter order.
     */
    private RealmList<Integer> coords;

    /**
     * All fields keep their defaults: null references, false flags and zero counters.
     */
    public Place() {
    }

    /**
     * active and the four counters are not parameters, so they start as false and zero.
     */
    public Place(String name, String address, String note, boolean visible, RealmList<Integer> coords) {
        this.realmSet$name(name);
        this.realmSet$address(address);
        this.realmSet$note(note);
        this.realmSet$visible(visible);
        this.realmSet$coords(coords);
    }

    /**
     * Passes the other place's coords list reference rather than building a new list, and skips
     * count, priority, rank and weight.
     */
    public Place(Place other) {
        this.realmSet$name(other.getName());
        this.realmSet$address(other.getAddress());
        this.realmSet$note(other.getNote());
        this.realmSet$active(other.isActive());
        this.realmSet$visible(other.isVisible());
        this.realmSet$coords(other.realmGet$coords());
    }

    /**
     * Uses only the first eight values, and any extra entries are ignored. For coords
     * [10,20,30,20,10,40,30,40] the result has corner 1 (10,20), corner 2 (30,20), corner 4
     * (10,40) and corner 3 (30,40).
     */
    public Quadrilateral getBounds() {
        if (this.realmGet$coords() != null && this.realmGet$coords().size() >= 8) {
            return new Quadrilateral(
                    this.realmGet$coords().get(0),
                    this.realmGet$coords().get(1),
                    this.realmGet$coords().get(2),
                    this.realmGet$coords().get(3),
                    this.realmGet$coords().get(4),
                    this.realmGet$coords().get(5),
                    this.realmGet$coords().get(6),
                    this.realmGet$coords().get(7),
                    this.realmGet$visible());
        }
        // A null list or one with fewer than eight values yields a shape with every corner at
        // (0,0), which still carries the visible flag.
        return new Quadrilateral(0, 0, 0, 0, 0, 0, 0, 0, this.realmGet$visible());
    }

    public String getAddress() {
        return this.realmGet$address();
    }

    public boolean isVisible() {
        return this.realmGet$visible();
    }

    public boolean isActive() {
        return this.realmGet$active();
    }

    public String getNote() {
        return this.realmGet$note();
    }

    public String getName() {
        return this.realmGet$name();
    }

    @Override
    public int realmGet$rank() {
        return this.rank;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public int realmGet$priority() {
        return this.priority;
    }

    @Override
    public void realmSet$visible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void realmSet$count(int count) {
        this.count = count;
    }

    @Override
    public void realmSet$weight(int weight) {
        this.weight = weight;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public String realmGet$address() {
        return this.address;
    }

    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }

    @Override
    public boolean realmGet$visible() {
        return this.visible;
    }

    @Override
    public void realmSet$active(boolean active) {
        this.active = active;
    }

    @Override
    public RealmList<Integer> realmGet$coords() {
        return this.coords;
    }

    @Override
    public int realmGet$weight() {
        return this.weight;
    }

    @Override
    public void realmSet$rank(int rank) {
        this.rank = rank;
    }

    @Override
    public String realmGet$note() {
        return this.note;
    }

    @Override
    public int realmGet$count() {
        return this.count;
    }

    @Override
    public void realmSet$priority(int priority) {
        this.priority = priority;
    }

    @Override
    public void realmSet$coords(RealmList<Integer> coords) {
        this.coords = coords;
    }

    @Override
    public boolean realmGet$active() {
        return this.active;
    }

    @Override
    public void realmSet$note(String note) {
        this.note = note;
    }
}

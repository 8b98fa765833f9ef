/*
 * Pairs a non-null date with a translation count. The date cannot be replaced after construction,
 * but the count can. equals and hashCode both use the date and the count, so changing the count
 * changes both results.
 */
package app.model;

import java.util.Date;

import java.util.Objects;

public final class TranslatePerDay {

    private Date date;
    private int countTranslate;

    public TranslatePerDay(Date date, int countTranslate) {
        // Throws NullPointerException with the message "date" when the date is null, so hashCode
        // can dereference it.
        Objects.requireNonNull(date, "date");
        this.date = date;
        this.countTranslate = countTranslate;
    }

    public final int getCountTranslate() {
        return this.countTranslate;
    }

    public final Date getDate() {
        return this.date;
    }

    public final void setCountTranslate(int countTranslate) {
        this.countTranslate = countTranslate;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TranslatePerDay)) {
            return false;
        }
        TranslatePerDay translatePerDay = (TranslatePerDay) other;
        if (!Objects.equals(this.date, translatePerDay.date)) {
            return false;
        }
        if (this.countTranslate == translatePerDay.countTranslate) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the count itself, so count 3 gives date.hashCode()*31+3;
        // overflow wraps around.
        return ((Integer.hashCode(this.countTranslate) + (this.date.hashCode() * 31)));
    }

    @Override
    public String toString() {
        Date date = this.date;
        int i = this.countTranslate;
        return "TranslatePerDay(date=" + date + ", countTranslate=" + i + ")";
    }
}

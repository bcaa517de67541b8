/*
 * Holds one person record (an id and two name parts) plus a mutable selection flag, and orders
 * records by id.
 */
package com.talrotor.AttendanceApp.database;

public class DatabaseItem implements Comparable<DatabaseItem> {
    private String firstname;
    private boolean isSelected;
    private String id;
    private String lastname;

    public DatabaseItem(String id, String firstname, String lastname) {
        this.id = id;
        this.firstname = firstname;
        this.lastname = lastname;
        // Every item starts unselected.
        setSelected(false);
    }

    public String getFirstName() {
        return this.firstname;
    }

    public String getId() {
        return this.id;
    }

    public String getLastName() {
        return this.lastname;
    }

    @Override
    public int compareTo(DatabaseItem compare) {
        if (id == null) {
            throw new IllegalArgumentException();
        }
        return id.toLowerCase().compareTo(compare.getId().toLowerCase());
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }
}

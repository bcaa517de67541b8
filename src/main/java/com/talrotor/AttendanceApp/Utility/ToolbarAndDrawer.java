package com.talrotor.AttendanceApp.Utility;

public interface ToolbarAndDrawer {

    /**
     * Set the Title of Toolbar
     * @param title the new toolbar title
     */
    void setToolbarTitle(String title);
}

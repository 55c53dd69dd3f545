/*
 * Menu entry built in code rather than by Gson, since no field carries a serialization annotation.
 * It holds an image int, a name, an id, a flag, a request string and a notification text;
 * getUnreadCount turns that text into a badge number.
 */
package com.dev.laptoprepair.dto;

public class MenuDto {
    private int image;
    private String menuItemName;
    private int menuItemId;
    private boolean menuImg;

    public int getImage() {
        return image;
    }

    public int getMenuItemId() {
        return menuItemId;
    }

    public String getMenuItemName() {
        return menuItemName;
    }

    public boolean isMenuImg() {
        return menuImg;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setMenuImg(boolean menuImg) {
        this.menuImg = menuImg;
    }

    public void setMenuItemId(int menuItemId) {
        this.menuItemId = menuItemId;
    }

    public void setMenuItemName(String menuItemName) {
        this.menuItemName = menuItemName;
    }


    public String getMenuNotification() {
        return menuNotification;
    }

    public void setMenuNotification(String menuNotification) {
        this.menuNotification = menuNotification;
    }

    /**
     * Fields can be declared after their accessors, as here; this one feeds getUnreadCount.
     */
    private String menuNotification;
    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    private String request;

    /**
     * null gives 0, "3" gives 3, and text that is not a whole number such as "3+" is caught and
     * also gives 0, so callers never see an exception.
     */
    public int getUnreadCount() {
        try {
            return menuNotification != null ? Integer.parseInt(menuNotification) : 0;
        } catch (Exception ex) {
            return 0;
        }
    }
}

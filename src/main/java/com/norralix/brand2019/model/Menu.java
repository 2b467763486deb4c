/*
 * Plain record of one menu entry: ids, a title, an icon resource id, a type, a content string, a
 * page id, several int settings, an order and a filters string. Every field defaults to 0 or an
 * empty string, and each setter stores its value without checks.
 */
package com.norralix.brand2019.model;

/**
 * A drawer/home menu entry from menu_get_event (table menu). id_nav is the drawer item id and icon a
 * drawable resource id, both mapped on the device; content names the screen.
 */
public class Menu {
    private int id = 0;
    private int id_nav = 0;
    private String title = "";
    private int icon = 0;
    private int type = 0;
    private String content = "";
    private int id_page = 0;
    /**
     * admin, social, location, atHome, pro and main are plain ints; this class only stores them
     * and gives them no meaning of its own.
     */
    private int admin = 0;
    private int social = 0;
    private int location = 0;
    private int atHome = 0;
    private int pro = 0;
    /**
     * order is stored as given; nothing in this class sorts by it.
     */
    private int order = 0;
    private int main = 0;
    /**
     * filters is kept as one raw string; nothing here splits or parses it.
     */
    private String filters = "";

    public Menu() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_nav() {
        return id_nav;
    }

    public void setId_nav(int id_nav) {
        this.id_nav = id_nav;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId_page() {
        return id_page;
    }

    public void setId_page(int id_page) {
        this.id_page = id_page;
    }

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public int getSocial() {
        return social;
    }

    public void setSocial(int social) {
        this.social = social;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getAtHome() {
        return atHome;
    }

    public void setAtHome(int atHome) {
        this.atHome = atHome;
    }

    public int getPro() {
        return pro;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getMain() {
        return main;
    }

    public void setMain(int main) {
        this.main = main;
    }

    public String getFilters() {
        return filters;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }
}

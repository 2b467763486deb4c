/*
 * Reads and writes the menu table of the local event database and turns its rows into Menu
 * objects. The select methods each run one query, walk the cursor from first to last row through
 * parseMenu and close it before returning, so each list keeps the query's order. insert and delete
 * write the same table. selectMenu(EventDatabase, Context, int) builds the menu to show: it picks
 * a query by type, keeps entries whose comma-separated filters match the user's dynamic field
 * values, and drops networking entries when the networking preferences call for it.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.DynamicJoin.Join;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.Menu;
import com.norralix.brand2019.singleton.DynamicFieldsSingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Has no fields, so one instance can serve any EventDatabase passed to its methods.
 */
public class MenuDAOImplem implements GenericDAO<Menu> {

    /**
     * Returns every menu row sorted by order_menu; an empty table gives an empty list, never null.
     */
    @Override
    public ArrayList<Menu> select(EventDatabase dt) {
            SQLiteDatabase db = dt.getReadableDatabase();
            ArrayList<Menu> menu = new ArrayList<>();

            String selectQuery = "SELECT * FROM menu ORDER BY order_menu";

            Cursor c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    Menu item = parseMenu(c);
                    menu.add(item);
                } while (c.moveToNext());
            }

            // The list holds new Menu objects filled by parseMenu, so it stays usable after the
            // cursor is closed.
            c.close();
            return menu;
    }

    /**
     * Same walk as select, but only rows whose social column is 1, still sorted by order_menu.
     */
    public ArrayList<Menu> selectSocial(EventDatabase dt) {
        SQLiteDatabase db = dt.getReadableDatabase();
        ArrayList<Menu> menu = new ArrayList<>();

        String selectQuery = "SELECT * FROM menu where social = 1  ORDER BY order_menu";

        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Menu item = parseMenu(c);
                menu.add(item);
            } while (c.moveToNext());
        }

        c.close();
        return menu;
    }

    /**
     * Rows with athome set to 1, sorted by order_menu; selectMenu(EventDatabase, Context, int)
     * starts from this list when type is 2.
     */
    public ArrayList<Menu> selectAtHome(EventDatabase dt) {
        SQLiteDatabase db = dt.getReadableDatabase();
        ArrayList<Menu> menu = new ArrayList<>();

        String selectQuery = "SELECT * FROM menu where athome = 1  ORDER BY order_menu";

        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Menu item = parseMenu(c);
                menu.add(item);
            } while (c.moveToNext());
        }

        c.close();
        return menu;
    }

    /**
     * Looks up rows whose content equals the given string, passed as a bound argument. When
     * nothing matches the caller gets a blank Menu from the default constructor rather than null.
     */
    public Menu selectMenu(EventDatabase dt, String content) {
        SQLiteDatabase db = dt.getReadableDatabase();
        String selectQuery = "SELECT * FROM menu WHERE content = ?";
        Menu menu = new Menu();

        // String.valueOf turns a null content into the text "null", so a null argument searches
        // for that literal.
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(content)});

        // keep the last matching row
        if (c.moveToFirst()) {
            do {
                Menu item = parseMenu(c);
                menu = item;
            } while (c.moveToNext());
        }

        c.close();
        return menu;
    }

    /**
     * Picks the rows for the five fixed content keys in the query; there is no ORDER BY, so row
     * order is whatever SQLite returns.
     */
    public ArrayList<Menu> selectFavTabs(EventDatabase dt) {
        SQLiteDatabase db = dt.getReadableDatabase();
        ArrayList<Menu> menu = new ArrayList<>();

        String selectQuery = "SELECT * FROM menu where content = 'agenda' OR content = 'explore' OR content = 'speakers' OR content = 'exhibitors' OR content = 'sponsors'";

        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Menu item = parseMenu(c);
                menu.add(item);
            } while (c.moveToNext());
        }

        c.close();
        return menu;
    }


    /**
     * Writes one row with every Menu field mapped to its column. Returns true only when
     * SQLiteDatabase.insert gives a row id, so a failed insert, which it reports as -1, yields
     * false.
     */
    @Override
    public boolean insert(Menu o, EventDatabase dt) {
        boolean resp = false;

        if(dt.getWritableDatabase() != null){
            SQLiteDatabase db = dt.getWritableDatabase();
            // create ContentValues to add key "column"/value
            ContentValues values = new ContentValues();

            values.put("id", o.getId());
            values.put("id_nav", o.getId_nav());
            values.put("title", o.getTitle());
            values.put("icon", o.getIcon());
            values.put("type", o.getType());
            values.put("content", o.getContent());
            values.put("id_page", o.getId_page());
            values.put("admin", o.getAdmin());
            values.put("social", o.getSocial());
            values.put("location", o.getLocation());
            values.put("athome", o.getAtHome());
            values.put("pro", o.getPro());
            values.put("order_menu", o.getOrder());
            values.put("main", o.getMain());
            values.put("filters", o.getFilters());

            // insert row
            resp = db.insert("menu", null, values) != -1;
        }

        return resp;
    }

    /**
     * Empties the menu table and reports true once the statement has run; false only when no
     * writable database is returned.
     */
    @Override
    public boolean delete(EventDatabase dt) {
        boolean resp = false ;

        if(dt.getWritableDatabase() != null){
            SQLiteDatabase db = dt.getWritableDatabase();
            db.execSQL("DELETE FROM menu");
            resp = true;
        }

        return resp;
    }


    /**
     * Copies one cursor row into a new Menu by column name, so it works with SELECT * whatever the
     * column order; the caller must have the cursor on a valid row.
     */
    private Menu parseMenu(Cursor c) {
        Menu categories = new Menu();

        int id = c.getInt(c.getColumnIndex("id"));
        int id_nav = c.getInt(c.getColumnIndex("id_nav"));
        String title = c.getString(c.getColumnIndex("title"));
        int icon = c.getInt(c.getColumnIndex("icon"));
        int type = c.getInt(c.getColumnIndex("type"));
        String content = c.getString(c.getColumnIndex("content"));
        int id_page = c.getInt(c.getColumnIndex("id_page"));
        int admin = c.getInt(c.getColumnIndex("admin"));
        int social = c.getInt(c.getColumnIndex("social"));
        int location = c.getInt(c.getColumnIndex("location"));
        int athome = c.getInt(c.getColumnIndex("athome"));
        int pro = c.getInt(c.getColumnIndex("pro"));
        int order = c.getInt(c.getColumnIndex("order_menu"));
        int main = c.getInt(c.getColumnIndex("main"));
        String filters = c.getString(c.getColumnIndex("filters"));

        categories.setId(id);
        categories.setId_nav(id_nav);
        categories.setTitle(title);
        categories.setIcon(icon);
        categories.setType(type);
        categories.setContent(content);
        categories.setId_page(id_page);
        categories.setAdmin(admin);
        categories.setSocial(social);
        categories.setLocation(location);
        categories.setAtHome(athome);
        categories.setPro(pro);
        categories.setOrder(order);
        categories.setMain(main);
        categories.setFilters(filters);

        return categories;
    }

    /**
     * type 0 starts from every row and type 2 from the athome rows; any other type leaves the
     * start list empty, so the result is empty too.
     */
    public ArrayList<Menu> selectMenu(EventDatabase eventDatabase, Context con, int type) {
        ArrayList<Menu> menu = new ArrayList<>();

        ArrayList<Menu> menu_aux = new ArrayList<>();
        boolean filters_enabled = false;

        if(type == 0) {
            menu.addAll(select(eventDatabase));
        }
        else if(type == 2) {
            menu.addAll(selectAtHome(eventDatabase));
        }


        // fj collects the non-empty values of the user's dynamic fields of type 2.
        ArrayList<String> fj = new ArrayList<>();

        // values of the user's dynamic fields of type 2, used to match menu filters
        for(Join j : DynamicFieldsSingleton.getInstance(con)){
            if(j.getType() == 2){
                if(!"".equals(j.getValue())){
                    fj.add(j.getValue());
                }
            }
        }

        for(Menu m : menu) {
            // Reset for each entry so a match on one menu entry does not carry over to the next.
            filters_enabled = false;

            // Filters are split on commas and each token is compared exactly, without trimming.
            // Example: filters "4,9" with fj holding "9" shows the entry, while "4, 9" would need
            // fj to hold " 9".
            if(!m.getFilters().equals("")) {
                String[] filts = m.getFilters().split(",");
                filters_enabled = false;
                for (String f : filts) {
                    if (fj.contains(f)) {
                        filters_enabled = true;
                        break;
                    }
                }
            }

            // An entry passes here when it has no filters or one of its tokens matched. It is then
            // dropped only if the networking module flag is false, networking activated equals 2,
            // and its id_nav is one of the five networking destinations; if any of those three
            // does not hold it is kept.
            if(filters_enabled || m.getFilters().equals("")) {
                // hide networking entries when the networking module is off
                if(PreferencesNorralix.getNetworkingModule(con) || PreferencesNorralix.getNetworkingActivated(con) != 2 || (m.getId_nav() != R.id.nav_messages && m.getId_nav() != R.id.nav_board && m.getId_nav() != R.id.nav_meetings && m.getId_nav() != R.id.nav_meetings_slots && m.getId_nav() != R.id.nav_1to1)) {
                    menu_aux.add(m);
                }
            }
        }

        return menu_aux;
    }
}

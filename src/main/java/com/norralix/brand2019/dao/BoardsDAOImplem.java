/*
 * Moves board rows between the local SQLite "board" table and Board objects. Reads go through a
 * raw query, walk the cursor from the first row to the last, and turn each row into a Board with
 * parseBoard. Writes build ContentValues keyed by column name or run SQL strings directly. Every
 * method takes the EventDatabase to use, and the class keeps no state of its own between calls.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.model.Board;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class BoardsDAOImplem implements GenericDAO<Board> {
    /**
     * Returns every board sorted by board_order, ascending by default; rows with equal board_order
     * come back in an order SQLite does not define.
     */
    @Override
    public ArrayList<Board> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<Board> boards = new ArrayList<>();

        String select = "SELECT * FROM board ORDER BY board_order";

        Cursor cursor = db.rawQuery(select, null);

        // moveToFirst returns false on an empty result, so an empty table yields an empty list
        // rather than an error.
        if (cursor.moveToFirst()) {
            do {
                Board board = parseBoard(cursor);
                boards.add(board);
            } while(cursor.moveToNext());
        }

        cursor.close();

        return boards;
    }

    /**
     * Like select, but keeps only rows whose in_session equals 0. A row whose in_session is NULL
     * fails the comparison and is left out as well.
     */
    public ArrayList<Board> boards(EventDatabase database){
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<Board> boards = new ArrayList<>();

        String select = "SELECT * FROM board WHERE in_session == 0 ORDER BY board_order";

        Cursor cursor = db.rawQuery(select, null);

        if (cursor.moveToFirst()) {
            do {
                Board board = parseBoard(cursor);
                boards.add(board);
            } while(cursor.moveToNext());
        }

        cursor.close();

        return boards;

    }

    /**
     * Writes one board with SQLite's INSERT OR REPLACE, so a row that clashes with an existing one
     * on a unique or primary key is replaced whole. Several column names differ from the property
     * names (disabled holds getUnableChat, board_order holds getOrder), and parseBoard must use
     * the same pairs.
     */
    @Override
    public boolean insert(Board board, EventDatabase database) {
        // True only means a writable handle was obtained; the row id or -1 that replace returns is
        // not checked.
        if(database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", board.getId());
            values.put("name", board.getName());
            values.put("color", board.getColor());
            values.put("private", board.getPrivate());
            values.put("readed", board.getReaded());
            values.put("desc", board.getDesc());
            values.put("disabled", board.getUnableChat());
            values.put("n_messages", board.getN_messages());
            values.put("n_users", board.getN_users());
            values.put("image", board.getImage());
            values.put("icon", board.getIcon());
            values.put("userimage1", board.getUserImage1());
            values.put("userimage2", board.getUserImage2());
            values.put("n_news", board.getN_news());
            values.put("users", board.getUsers());
            values.put("board_order", board.getOrder());
            values.put("chat_images", board.getChat_images());
            values.put("chat_pdf", board.getChat_pdf());
            values.put("in_session", board.getIn_session());

            db.replace("board", null, values);

            return true;
        }

        return false;
    }

    /**
     * Empties the board table; the table itself stays.
     */
    @Override
    public boolean delete(EventDatabase database) {
        if(database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            String delete = "DELETE FROM board";
            db.execSQL(delete);
            return true;
        }

        return false;
    }

    /**
     * The int id is written into the SQL as a decimal literal, for example 7 gives "SELECT * FROM
     * board WHERE id = 7". If no row matches, a freshly constructed Board is returned; if several
     * match, the last one read wins.
     */
    public Board selectBoard(EventDatabase database, int id_board) {
        SQLiteDatabase db = database.getReadableDatabase();
        String select = "SELECT * FROM board WHERE id = " + id_board;
        Board board = new Board();

        Cursor cursor = db.rawQuery(select, null);

        if (cursor.moveToFirst()) {
            do {
                board = parseBoard(cursor);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return board;
    }

    /**
     * Sets readed to 0 on the board with the given id, and returns true even when no row has that
     * id.
     */
    public boolean setReaded(EventDatabase database, int id_board) {
        if (database.getWritableDatabase() != null) {
            String update = "update board set readed = 0 where id = " + id_board;
            SQLiteDatabase db = database.getWritableDatabase();
            db.execSQL(update);
            return true;
        }

        return false;
    }

    /**
     * Reads the cursor's current row without moving it. Each column name must be present in the
     * result, since getColumnIndex gives -1 for an unknown name. A NULL integer column reads as 0
     * and a NULL text column as null.
     */
    private Board parseBoard(Cursor cursor){
        Board board = new Board();

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String color = cursor.getString(cursor.getColumnIndex("color"));
        int privates = cursor.getInt(cursor.getColumnIndex("private"));
        int readed = cursor.getInt(cursor.getColumnIndex("readed"));
        String desc = cursor.getString(cursor.getColumnIndex("desc"));
        int disabled = cursor.getInt(cursor.getColumnIndex("disabled"));
        String image = cursor.getString(cursor.getColumnIndex("image"));
        String icon = cursor.getString(cursor.getColumnIndex("icon"));
        int n_users = cursor.getInt(cursor.getColumnIndex("n_users"));
        int n_messages = cursor.getInt(cursor.getColumnIndex("n_messages"));
        String userimage1 = cursor.getString(cursor.getColumnIndex("userimage1"));
        String userimage2 = cursor.getString(cursor.getColumnIndex("userimage2"));
        int n_news = cursor.getInt(cursor.getColumnIndex("n_news"));
        String users = cursor.getString(cursor.getColumnIndex("users"));
        int order = cursor.getInt(cursor.getColumnIndex("board_order"));
        int chat_images = cursor.getInt(cursor.getColumnIndex("chat_images"));
        int chat_pdf = cursor.getInt(cursor.getColumnIndex("chat_pdf"));
        int in_session = cursor.getInt(cursor.getColumnIndex("in_session"));

        board.setId(id);
        board.setName(name);
        board.setColor(color);
        board.setPrivate(privates);
        board.setReaded(readed);
        board.setDesc(desc);
        board.setUnableChat(disabled);
        board.setN_users(n_users);
        board.setN_messages(n_messages);
        board.setIcon(icon);
        board.setImage(image);
        board.setUserImage1(userimage1);
        board.setUserImage2(userimage2);
        board.setN_news(n_news);
        board.setUsers(users);
        board.setOrder(order);
        board.setChat_images(chat_images);
        board.setIn_session(in_session);
        board.setChat_pdf(chat_pdf);

        return board;
    }
}

package com.norralix.brand2019.GameQR;

/**
 * One object of the QR game (row of game_qr). scanned is 1 once the user has scanned it; url is ""
 * when the object has no link.
 */
public class GameQR {

    private int id;
    private String title = "";
    private String code = "";
    private int scanned;
    private String url = "";

    public GameQR() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }

    public int getScanned() { return scanned; }
    public void setScanned(int scanned) { this.scanned = scanned; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}

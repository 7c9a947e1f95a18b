// Stands in for the vendor browser's bookmark provider for iPhone bookmarks (authority
// com.lenovo.browser.provider.LeIOSProvider, PRC builds): content://<authority>/bookmark, one
// bookmark table (folder path, title, url) in an in-memory SQLite database.
package com.motorola.cn.stubs;

public class BrowserBookmarkProviderStandIn extends TableProviderStandIn {
    public static final String AUTHORITY = "com.lenovo.browser.provider.LeIOSProvider";

    public BrowserBookmarkProviderStandIn() {
        super("bookmark", "/bookmark", "CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " folder TEXT, title TEXT, url TEXT)");
    }
}

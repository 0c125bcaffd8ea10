/*
 * Serves five SQLite tables (recommended, company, category, categoryPic and collect) through the
 * Android content-provider interface, with URIs under one authority. The constructor fills a
 * UriMatcher so each table has a whole-table code and a one-row code taken from a numeric last
 * path segment, plus an extra category_a code. query, insert, delete, update and getType all
 * switch on that code and throw IllegalArgumentException for anything unmatched. DatabaseHelper
 * owns the schema, creating it on first open and rebuilding it when the version rises, and every
 * operation reaches the database through the helper built in onCreate. insert acts as an upsert:
 * the private queryId lookup finds an existing row by site_url (or by _id for categories), and a
 * new row is written only when none is found.
 */
package com.sellara;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.v4.database.DatabaseUtilsCompat;
import android.text.TextUtils;
import android.util.Log;

import com.sellara.Provider.CategoryPicTable;
import com.sellara.Provider.CategoryTable;
import com.sellara.Provider.CollectionTable;
import com.sellara.Provider.CompanyTable;
import com.sellara.Provider.DataRestoreHelper;
import com.sellara.Provider.RecommendedTable;
import com.sellara.res.ProductConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance owns one DatabaseHelper, created in onCreate, and every CRUD method asks that
 * helper for its SQLiteDatabase on each call rather than keeping a handle of its own.
 */
public class MicroSiteProvider extends ContentProvider {
    
    private static final String TAG = "MicroSiteProvider";
    
    /**
     * Read only when the constructor registers the URI patterns, so assigning a new value to this
     * public static after a provider instance exists does not change which URIs that instance
     * matches.
     */
    public static String AUTHORITY = ProductConfig.PROVIDER_AUTHORITY;
    
    /**
     * Codes returned by mUriMatcher.match; each table has an ALL_ROW code for the whole table and
     * a ONE_ROW code for one row by numeric id. The values only need to be distinct, since they
     * are compared in the switch statements and never stored.
     */
    private static final int MATCH_RECOMMENDED_ALL_ROW = 1;
    private static final int MATCH_RECOMMENDED_ONE_ROW = 2;
    
    private static final int MATCH_COMPANY_ALL_ROW = 3;
    private static final int MATCH_COMPANY_ONE_ROW = 4;
    
    private static final int MATCH_CATEGORY_ALL_ROW = 5;
    private static final int MATCH_CATEGORY_ONE_ROW = 6;
    
    /**
     * Matches the literal path category_a and is handled only by query, which filters the category
     * table on the name column rather than on an id.
     */
    private static final int MATCH_CATEGORY_A_ROW = 7;
    
    private static final int MATCH_CATEGORYPIC_ALL_ROW = 8;
    private static final int MATCH_CATEGORYPIC_ONE_ROW = 9;
    
    /**
     * The collect table's codes; in queryId the whole-table code falls to the default branch, so
     * insert never finds an existing collect row.
     */
    private static final int MATCH_COLLECTON_ALL_ROW= 10;
    private static final int MATCH_COLLECTION_ONE_ROW = 11;
    
    /**
     * Starting from NO_MATCH means any URI not registered in the constructor yields -1, which
     * lands in the default branch of each switch.
     */
    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    
    /**
     * Null until onCreate runs; every method that touches the database dereferences it.
     */
    private DatabaseHelper mOpenHelper;
    
    /**
     * Opens micro_sites.db, creates the five tables the first time the file is opened, and
     * rebuilds them when DATABASE_VERSION rises above the version stored in the file.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        
        private static final String DATABASE_NAME = "micro_sites.db";
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database the
         * next time it is opened, which drops and recreates every table.
         */
        private static final int DATABASE_VERSION = 6;
        private SQLiteDatabase mDatabase;
        
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        /**
         * Runs once, when micro_sites.db does not yet exist. _id INTEGER PRIMARY KEY makes _id the
         * SQLite rowid, so a row inserted without an _id gets the next free value and db.insert
         * returns it. A NOT NULL column left out of an insert makes db.insert fail and return -1,
         * which the provider's insert turns into an SQLException.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // source and type are INTEGER columns holding MicroSite enum ordinals; insert compares
            // source against MicroSite.Source.Server.ordinal(), so reordering that enum changes
            // what stored rows mean.
            db.execSQL("CREATE TABLE recommended (_id INTEGER PRIMARY KEY,name TEXT NOT NULL,icon TEXT NOT NULL,site_url TEXT NOT NULL,rating REAL NOT NULL,source INTEGER NOT NULL,type INTEGER NOT NULL,description TEXT);");
            // company adds nullable category_id and splash columns; categoryPic on the line after
            // next makes category_id NOT NULL.
            db.execSQL("CREATE TABLE company (_id INTEGER PRIMARY KEY,name TEXT NOT NULL,icon TEXT NOT NULL,site_url TEXT NOT NULL,rating REAL NOT NULL,source INTEGER NOT NULL,type INTEGER NOT NULL,category_id INTEGER,splash TEXT,description TEXT);");
            db.execSQL("CREATE TABLE category (_id INTEGER PRIMARY KEY,name TEXT NOT NULL,icon TEXT NOT NULL);");
            db.execSQL("CREATE TABLE categoryPic (_id INTEGER PRIMARY KEY,name TEXT NOT NULL,icon TEXT NOT NULL,site_url TEXT NOT NULL,rating REAL NOT NULL,source INTEGER NOT NULL,type INTEGER NOT NULL,category_id INTEGER NOT NULL,description TEXT);");
            // collect has no site_url column, which is why queryId has no branch for it and insert
            // never updates a collect row.
            db.execSQL("CREATE TABLE collect (_id INTEGER PRIMARY KEY,url TEXT NOT NULL,title TEXT NOT NULL);");
        }
        
        private void recommendedTestData(SQLiteDatabase db) {
            ContentValues values = new ContentValues();
            values.put("_id", 1);
            values.put("name", "示例商户一");
            values.put("icon",
                    "http://203.0.113.10:9075/img//eyewear/201312/12105834s3di.jpg");
            values.put("site_url",
                    "http://203.0.113.10/eyewear/index.html");
            values.put("rating", 5.0f);
            // user source
            values.put("source", MicroSite.Source.UserDefined.ordinal());
            values.put("type", MicroSite.Type.Taobao.ordinal());
            values.put("description", "入学狂欢特价");
            db.insert("recommended", null, values);
            values.clear();
            
            values.put("_id", 2);
            values.put("name", "示例商户二");
            values.put("icon",
                    "http://pic1.ajkimg.com/display/xinfang/1edcf52e023b19638b67ed8bbcfe6c56/80x60c.jpg");
            values.put("site_url", "http://yc.microsite.example/dichan");
            values.put("rating", 2.0f);
            values.put("source", MicroSite.Source.UserDefined.ordinal());
            values.put("type", MicroSite.Type.Tmall.ordinal());
            values.put("description", "tmall.com");
            db.insert("recommended", null, values);
            values.clear();
            
            values.put("_id", 3);
            values.put("name", "示例商户三");
            values.put("icon",
                    "http://yc.microsite.example:8075/img//canting/201311/07173442v86i_720X720.png");
            values.put("site_url", "http://yc.microsite.example/dingcan");
            values.put("rating", 5.0f);
            values.put("source", MicroSite.Source.UserDefined.ordinal());
            values.put("type", MicroSite.Type.Video_Internal.ordinal());
            values.put("description", "youku.com");
            db.insert("recommended", null, values);
            values.clear();
            
            values.put("_id", 4);
            values.put("name", "示例商户四");
            values.put("icon", "http://www.enterprise-site.example/images/index_intro.jpg");
            values.put("site_url", "http://203.0.113.10/enterprise/index.html");
            values.put("rating", 3.5f);
            values.put("source", MicroSite.Source.UserDefined.ordinal());
            values.put("type", MicroSite.Type.External.ordinal());
            values.put("description", "生意兴隆，长久经营");
            db.insert("recommended", null, values);
            values.clear();
            
            values.put("_id", 5);
            values.put("name", "示例商户五");
            values.put("icon",
                    "http://www.jewelry-shop.example/sites/default/files/_________header_25_0.jpg");
            values.put("site_url",
                    "http://203.0.113.20/ycmp/zhubao/index.html");
            values.put("rating", 3.5f);
            values.put("source", MicroSite.Source.UserDefined.ordinal());
            values.put("type", MicroSite.Type.External.ordinal());
            values.put("description", "生意兴隆，长久经营");
            db.insert("recommended", null, values);
            values.clear();
            
            values.put("_id", 6);
            values.put("name", "示例商户六");
            values.put("icon",
                    "http://yc.microsite.example:8075/img//liuxue/201309/04235633h7wq.jpg");
            values.put("site_url", "http://yc.microsite.example/liuxue/index.html");
            values.put("rating", 3.5f);
            values.put("source", MicroSite.Source.UserDefined.ordinal());
            values.put("type", MicroSite.Type.ImageText_Internal.ordinal());
            values.put("description", "双十二半价");
            db.insert("recommended", null, values);
            values.clear();
            
            values.put("_id", 7);
            values.put("name", "示例商户七");
            values.put("icon",
                    "http://yc.microsite.example:8072/img//qiche/201311/20154854o2ln.jpg");
            values.put("site_url", "http://yc.microsite.example/qiche/index.html");
            values.put("rating", 5.0f);
            values.put("source", MicroSite.Source.UserDefined.ordinal());
            values.put("type", MicroSite.Type.Taobao.ordinal());
            values.put("description", "入学狂欢特价");
            db.insert("recommended", null, values);
            values.clear();
            
            values.put("_id", 8);
            values.put("name", "示例商户八");
            values.put("icon",
                    "http://3g.microsite.example/d/file/kaitong/shancheng/2013-08-28/edfd755b0edccd8ba5cfae44ef95f055.jpg");
            values.put("site_url", "http://203.0.113.20/ycmp/jiaju");
            values.put("rating", 4.5f);
            values.put("source", MicroSite.Source.UserDefined.ordinal());
            values.put("type", MicroSite.Type.Overall_Internal.ordinal());
            values.put("description", "sina.com.cn");
            db.insert("recommended", null, values);
            values.clear();
            
            values.put("_id", 9);
            values.put("name", "示例商户九");
            values.put("icon",
                    "http://yc.microsite.example/img//photo/201310/22183111kben_720X720.png");
            values.put("site_url", "http://yc.microsite.example/photo");
            values.put("rating", 3.5f);
            values.put("source", MicroSite.Source.UserDefined.ordinal());
            values.put("type", MicroSite.Type.External.ordinal());
            values.put("description", "生意兴隆，长久经营");
            db.insert("recommended", null, values);
            values.clear();
            
            values.put("_id", 10);
            values.put("name", "示例商户十");
            values.put("icon",
                    "http://yc.microsite.example/img//winery/201312/17114956j0vp.jpg");
            values.put("site_url", "http://yc.microsite.example/winery");
            values.put("rating", 3.5f);
            values.put("source", MicroSite.Source.UserDefined.ordinal());
            values.put("type", MicroSite.Type.ThreeD_Internal.ordinal());
            values.put("description", "sina.com.cn");
            db.insert("recommended", null, values);
            values.clear();
            
            values.put("_id", 11);
            values.put("name", "健身会所");
            values.put("icon",
                    "http://yc.microsite.example/img//jianshen/201310/22174712sxmx_720X720.jpg");
            values.put("site_url", "http://yc.microsite.example/jianshen");
            values.put("rating", 3.5f);
            values.put("source", MicroSite.Source.UserDefined.ordinal());
            values.put("type", MicroSite.Type.ThreeD_Internal.ordinal());
            values.put("description", "sina.com.cn");
            db.insert("recommended", null, values);
            values.clear();
            
            values.put("_id", 12);
            values.put("name", "示例商户十二");
            values.put("icon",
                    "http://yc.microsite.example/img//zhaoshang/201312/11151239rxx5_720X720.jpg");
            values.put("site_url", "http://yc.microsite.example/zhaoshang");
            values.put("rating", 3.5f);
            values.put("source", MicroSite.Source.UserDefined.ordinal());
            values.put("type", MicroSite.Type.ThreeD_Internal.ordinal());
            values.put("description", "sina.com.cn");
            db.insert("recommended", null, values);
        }
        
        /**
         * Ignores oldVersion and newVersion: any upgrade drops all five tables and rebuilds them
         * through onCreate. Only the recommended table is handed to DataRestoreHelper; it gets the
         * database before the drops and is asked to Restore once the new tables exist.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            List<String> tables = new ArrayList<String>();
            tables.add("recommended");
            // This has to run before the DROP statements below, while the old recommended table
            // and its rows are still in the database.
            DataRestoreHelper restorhelper = DataRestoreHelper.BackUpData(db,
                    tables);
            db.execSQL("DROP TABLE IF EXISTS recommended");
            db.execSQL("DROP TABLE IF EXISTS company");
            db.execSQL("DROP TABLE IF EXISTS category");
            db.execSQL("DROP TABLE IF EXISTS categoryPic");
            db.execSQL("DROP TABLE IF EXISTS collect");
            // The schema is recreated before Restore is called, so the recommended table exists
            // again when the helper writes back into it.
            onCreate(db);
            restorhelper.Restore();
        }
        
    }
    
    /**
     * '#' in a pattern matches one path segment made only of digits, so recommended/12 gives
     * MATCH_RECOMMENDED_ONE_ROW while recommended/abc matches nothing and is rejected by every
     * switch.
     */
    public MicroSiteProvider() {
        mUriMatcher.addURI(AUTHORITY, "recommended", MATCH_RECOMMENDED_ALL_ROW);
        mUriMatcher.addURI(AUTHORITY, "recommended/#",
                MATCH_RECOMMENDED_ONE_ROW);
        
        mUriMatcher.addURI(AUTHORITY, "company", MATCH_COMPANY_ALL_ROW);
        mUriMatcher.addURI(AUTHORITY, "company/#", MATCH_COMPANY_ONE_ROW);
        
        mUriMatcher.addURI(AUTHORITY, "category", MATCH_CATEGORY_ALL_ROW);
        mUriMatcher.addURI(AUTHORITY, "category/#", MATCH_CATEGORY_ONE_ROW);
        // category_a is a literal segment registered beside category and category/#, so it cannot
        // be taken for a numeric id.
        mUriMatcher.addURI(AUTHORITY, "category_a", MATCH_CATEGORY_A_ROW);
        
        mUriMatcher.addURI(AUTHORITY, "categoryPic", MATCH_CATEGORYPIC_ALL_ROW);
        mUriMatcher.addURI(AUTHORITY, "categoryPic/#", MATCH_CATEGORYPIC_ONE_ROW);
        
        mUriMatcher.addURI(AUTHORITY, "collect", MATCH_COLLECTON_ALL_ROW);
        mUriMatcher.addURI(AUTHORITY, "collect/#", MATCH_COLLECTION_ONE_ROW);
        
    }
    
    /**
     * Only builds the helper; the database file is not opened until the first getReadableDatabase
     * or getWritableDatabase call, which keeps provider start-up cheap. Returning true reports
     * that the provider loaded.
     */
    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }
    
    /**
     * Chooses the table and, for one-row URIs, an _id restriction from the match code, then runs
     * the caller's projection, selection, arguments and sort order through SQLiteQueryBuilder.
     * When no sort order is given, every branch sorts by _id ascending. The returned cursor stays
     * open for the caller to close.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (mUriMatcher.match(uri)) {
            case MATCH_RECOMMENDED_ONE_ROW:
                qb.setTables("recommended");
                // appendWhere sets the builder's own condition, which is ANDed with the caller's
                // selection; for recommended/7 with selection type=? and args {"3"}, the query
                // runs roughly as WHERE _id=? AND (type=?) with args {"7", "3"}.
                qb.appendWhere("_id=?");
                // The builder puts _id=? ahead of the caller's selection, so the id from the last
                // path segment comes first among the arguments.
                selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(new String[] {
                            uri.getLastPathSegment()
                        }, selectionArgs != null ? selectionArgs : new String[0]);
                // TextUtils.isEmpty is true for both null and "", so an empty sort string also
                // falls back to _id ASC.
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id ASC";
                }
                break;
            case MATCH_RECOMMENDED_ALL_ROW:
                qb.setTables("recommended");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id ASC";
                }
                break;
            // Same steps as the recommended one-row branch, applied to the company table.
            case MATCH_COMPANY_ONE_ROW:
                qb.setTables("company");
                qb.appendWhere("_id=?");
                // Passing new String[0] when the caller gave no arguments leaves a merged array
                // holding only the id, one entry for the single _id=? placeholder.
                selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(new String[] {
                            uri.getLastPathSegment()
                        }, selectionArgs != null ? selectionArgs : new String[0]);
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id ASC";
                }
                break;
            case MATCH_COMPANY_ALL_ROW:
                qb.setTables("company");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id ASC";
                }
                break;
            case MATCH_CATEGORY_ONE_ROW:
                qb.setTables("category");
                qb.appendWhere("_id=?");
                selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(new String[] {
                            uri.getLastPathSegment()
                        }, selectionArgs != null ? selectionArgs : new String[0]);
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id ASC";
                }
                break;
            case MATCH_CATEGORY_ALL_ROW:
                qb.setTables("category");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id ASC";
                }
                break;
            // Adds a name=? condition but no argument of its own, so the value bound to that
            // placeholder is the first entry of the caller's selectionArgs.
            case MATCH_CATEGORY_A_ROW:
                qb.setTables("category");
                qb.appendWhere("name=?");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id ASC";
                }
                break;
            case MATCH_CATEGORYPIC_ONE_ROW:
                qb.setTables("categoryPic");
                qb.appendWhere("_id=?");
                selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(new String[] {
                            uri.getLastPathSegment()
                        }, selectionArgs != null ? selectionArgs : new String[0]);
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id ASC";
                }
                break;
            
            case MATCH_CATEGORYPIC_ALL_ROW:
                qb.setTables("categoryPic");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id ASC";
                }
                break;
                
            // Whole-table read of collect; the one-row branch below restricts by _id exactly as
            // the other tables do.
            case MATCH_COLLECTON_ALL_ROW:
                qb.setTables("collect");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id ASC";
                }
                break;
                
            case MATCH_COLLECTION_ONE_ROW:
                qb.setTables("collect");
                qb.appendWhere("_id=?");
                selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(new String[] {
                            uri.getLastPathSegment()
                        }, selectionArgs != null ? selectionArgs : new String[0]);
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id ASC";
                }
                break;
            
            // Throws before any database handle is requested, so an unknown URI does not open
            // micro_sites.db.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The first open of the database in the process runs DatabaseHelper.onCreate or onUpgrade
        // as needed before the query below executes.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Calling getCount makes the cursor run the query and fill its first window here, on the
        // calling thread, rather than when the caller first reads a row.
        Log.v(TAG, "query " + c.getCount());
        return c;
    }
    
    // Looks up the _id of an existing row by its site_url (by _id for categories); -1 if none.
    private long queryId(Uri uri, String micrositeUrl) {
        long id = -1;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] args = null;
        String[] projection = null;
        // Only whole-table codes are handled, because insert passes its own whole-table URI;
        // collect and every one-row URI fall to the default branch and return -1 without opening
        // the database.
        switch (mUriMatcher.match(uri)) {
            case MATCH_RECOMMENDED_ALL_ROW:
                qb.setTables("recommended");
                qb.appendWhere("site_url=?");
                args = new String[] {
                    micrositeUrl
                };
                projection = new String[] {
                    "_id"
                };
                break;
            case MATCH_COMPANY_ALL_ROW:
                qb.setTables("company");
                qb.appendWhere("site_url=?");
                args = new String[] {
                    micrositeUrl
                };
                projection = new String[] {
                    "_id"
                };
                break;
            
            case MATCH_CATEGORYPIC_ALL_ROW:
                qb.setTables("categoryPic");
                qb.appendWhere("site_url=?");
                args = new String[] {
                    micrositeUrl
                };
                projection = new String[] {
                    "_id"
                };
                break;
            
            // For category the lookup value is the _id from the incoming values, as a string; with
            // _id 5 the query becomes WHERE _id=? with args {"5"}.
            case MATCH_CATEGORY_ALL_ROW:
                qb.setTables("category");
                qb.appendWhere("_id=?");
                args = new String[] {
                    micrositeUrl
                };
                projection = new String[] {
                    "_id"
                };
                break;
            
            default:
                return id;
        }
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // The selection argument is null, so the only condition is the one set through
        // appendWhere, bound from args.
        Cursor c = qb.query(db, projection, null, args, null, null, null);
        
        // With no sort order, if several rows share a site_url the one SQLite returns first
        // supplies the id.
        if (c.getCount() == 0) {
            c.close();
            return id;
        } else {
            c.moveToFirst();
            // Column 0 is _id, the only column in the projection.
            id = c.getLong(0);
            c.close();
        }
        return id;
        
    }
    
    /**
     * Maps each match code to the MIME type constants of the table classes: CONTENT_TYPE for a
     * whole-table URI and CONTENT_ITEM_TYPE for a one-row URI.
     */
    @Override
    public String getType(Uri uri) {
        String strReturn = null;
        int match = mUriMatcher.match(uri);
        switch (match) {
            case MATCH_RECOMMENDED_ALL_ROW:
                strReturn = RecommendedTable.CONTENT_TYPE;
                break;
            case MATCH_RECOMMENDED_ONE_ROW:
                strReturn = RecommendedTable.CONTENT_ITEM_TYPE;
                break;
            case MATCH_COMPANY_ALL_ROW:
                strReturn = CompanyTable.CONTENT_TYPE;
                break;
            case MATCH_COMPANY_ONE_ROW:
                strReturn = CompanyTable.CONTENT_ITEM_TYPE;
                break;
            case MATCH_CATEGORY_ALL_ROW:
                strReturn = CategoryTable.CONTENT_TYPE;
                break;
            case MATCH_CATEGORY_ONE_ROW:
                strReturn = CategoryTable.CONTENT_ITEM_TYPE;
                break;
            case MATCH_CATEGORYPIC_ALL_ROW:
                strReturn = CategoryPicTable.CONTENT_TYPE;
                break;
            case MATCH_CATEGORYPIC_ONE_ROW:
                strReturn = CategoryPicTable.CONTENT_ITEM_TYPE;
                break;
            
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return strReturn;
    }
    
    /**
     * Adds or refreshes a row rather than always adding one: queryId runs first against the same
     * URI, and its result decides between db.insert and db.update. The returned URI is the table's
     * CONTENT_ID_URI_BASE plus the row id, whether the row is new or already existed, and the
     * change is announced on that URI. values must not be null, since site_url is read from it
     * before the URI is checked.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri contentUri;
        long rowId = -1;
        // For recommended, company and categoryPic, site_url is the key used to find an existing
        // row.
        String micrositeUrl = values.getAsString("site_url");
        // category rows are keyed by _id instead, so an insert carrying _id 5 looks for category
        // row 5.
        if (mUriMatcher.match(uri) == MATCH_CATEGORY_ALL_ROW) {
            micrositeUrl = values.getAsString("_id");
        }
        // rowId is -1 when no matching row exists, otherwise the _id of that row, which the
        // branches below reuse for the update and the returned URI.
        rowId = queryId(uri, micrositeUrl);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (mUriMatcher.match(uri)) {
            case MATCH_RECOMMENDED_ALL_ROW:
                // A new row gets the _id given in values or, if none is given, the one SQLite
                // assigns; db.insert returns -1 on failure, for example when a NOT NULL column is
                // missing.
                if (rowId < 0) {
                    rowId = db.insert("recommended", null, values);
                } else {
                    // When a matching row exists, values must carry source, because the Integer
                    // from getAsInteger is unboxed into an int here.
                    int source = values.getAsInteger("source");
                    // Only values whose source is Server overwrite an existing recommended row;
                    // any other source leaves the stored row as it is, yet the call still returns
                    // that row's URI and notifies observers.
                    if (source == MicroSite.Source.Server.ordinal()) {
                        // _id and site_url are removed from the caller's own ContentValues object
                        // so the update cannot move the row to another id or change the key it was
                        // found by; the remaining columns overwrite the stored ones.
                        values.remove("_id");
                        values.remove("site_url");
                        // rowId is a long read from the database, so concatenating it yields a
                        // plain clause such as _id = 12 that needs no arguments.
                        String where = "_id = " + rowId;
                        db.update("recommended", values, where, null);
                    }
                }
                // If the insert succeeded, the row ID exists.
                if (rowId < 0) {
                    // If the insert didn't succeed, then the rowID is negative. Throws
                    // an exception.
                    throw new SQLException("Failed to insert row into " + uri);
                }
                
                // Because the URI is built from the row id, a second insert with the same site_url
                // returns the same URI as the first.
                contentUri = ContentUris.withAppendedId(RecommendedTable.CONTENT_ID_URI_BASE,
                        rowId);
                getContext().getContentResolver().notifyChange(contentUri, null);
                break;
            
            // Unlike recommended, company overwrites a matching row whatever source the values
            // carry.
            case MATCH_COMPANY_ALL_ROW:
                if (rowId < 0) {
                    rowId = db.insert("company", null, values);
                    Log.v("insert", "company " + rowId + " " + values.getAsString("name"));
                } else {
                    values.remove("_id");
                    values.remove("site_url");
                    String where = "_id = " + rowId;
                    db.update("company", values, where, null);
                    // The logged name is still present, since only _id and site_url were removed.
                    Log.v("update", "company " + rowId + " " + values.getAsString("name"));
                }
                // If the insert succeeded, the row ID exists.
                if (rowId < 0) {
                    // If the insert didn't succeed, then the rowID is negative. Throws
                    // an exception.
                    throw new SQLException("Failed to insert row into " + uri);
                }
                
                contentUri = ContentUris.withAppendedId(CompanyTable.CONTENT_ID_URI_BASE, rowId);
                getContext().getContentResolver().notifyChange(contentUri, null);
                break;
            
            // Same lookup, insert and overwrite rules as company, applied to categoryPic.
            case MATCH_CATEGORYPIC_ALL_ROW:
                if (rowId < 0) {
                    rowId = db.insert("categoryPic", null, values);
                    Log.v("insert", "categoryPic " + rowId + " "
                            + values.getAsString("name"));
                } else {
                    values.remove("_id");
                    values.remove("site_url");
                    String where = "_id = " + rowId;
                    db.update("categoryPic", values, where, null);
                    Log.v("update", "categoryPic " + rowId + " "
                            + values.getAsString("name"));
                }
                // If the insert succeeded, the row ID exists.
                if (rowId < 0) {
                    // If the insert didn't succeed, then the rowID is negative. Throws
                    // an exception.
                    throw new SQLException("Failed to insert row into " + uri);
                }
                contentUri = ContentUris.withAppendedId(CategoryPicTable.CONTENT_ID_URI_BASE,
                        rowId);
                getContext().getContentResolver().notifyChange(contentUri, null);
                break;
                
            // An existing category with the same _id is left unchanged: there is no update branch,
            // so the call only returns that row's URI and notifies.
            case MATCH_CATEGORY_ALL_ROW:
                if (rowId < 0) {
                    rowId = db.insert("category", null, values);
                    Log.v("insert", "category " + rowId + " "
                            + values.getAsString("name"));
                } 
                
                // If the insert succeeded, the row ID exists.
                if (rowId < 0) {
                    // If the insert didn't succeed, then the rowID is negative. Throws
                    // an exception.
                    throw new SQLException("Failed to insert row into " + uri);
                }
                contentUri = ContentUris.withAppendedId(CategoryTable.CONTENT_ID_URI_BASE, rowId);
                getContext().getContentResolver().notifyChange(contentUri, null);
                break;
                
            // queryId never finds a collect row, so each call adds a row; an explicit _id that is
            // already taken makes db.insert return -1, which leads to the SQLException below.
            case MATCH_COLLECTON_ALL_ROW:
                if (rowId < 0) {
                    rowId = db.insert("collect", null, values);
            
                } 
                
                // If the insert succeeded, the row ID exists.
                if (rowId < 0) {
                    // If the insert didn't succeed, then the rowID is negative. Throws
                    // an exception.
                    throw new SQLException("Failed to insert row into " + uri);
                }
                contentUri = ContentUris.withAppendedId(CollectionTable.CONTENT_ID_URI_BASE, rowId);
                getContext().getContentResolver().notifyChange(contentUri, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return contentUri;
    }
    
    /**
     * Deletes from the matched table and returns the number of rows removed. Observers are told
     * through the table's CONTENT_URI even when only one row was targeted. The whole-table
     * branches pass the caller's where straight through, so a null where deletes every row of that
     * table.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        Log.v(TAG, "delete " + uri);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // -1 is never returned, because the default branch throws before the return.
        int count = -1;
        switch (mUriMatcher.match(uri)) {
            case MATCH_RECOMMENDED_ALL_ROW:
                count = db.delete("recommended", where, whereArgs);
                getContext().getContentResolver().notifyChange(RecommendedTable.CONTENT_URI, null);
                break;
            // concatenateWhere ANDs the id with the caller's clause: recommended/7 with where
            // source=1 becomes (_id = 7) AND (source=1), and a null where leaves just _id = 7;
            // whereArgs then bind only the caller's placeholders.
            case MATCH_RECOMMENDED_ONE_ROW:
                // Starts a final WHERE clause by restricting it to the
                // desired row ID.
                where = DatabaseUtilsCompat.concatenateWhere("_id = "
                        + ContentUris.parseId(uri), where);
                // Performs the delete.
                count = db.delete("recommended", /* The table name. */
                where, /* The final WHERE clause. */
                whereArgs /* The incoming where clause values. */
                );
                getContext().getContentResolver().notifyChange(RecommendedTable.CONTENT_URI, null);
                break;
            
            case MATCH_COMPANY_ALL_ROW:
                count = db.delete("company", where, whereArgs);
                getContext().getContentResolver().notifyChange(CompanyTable.CONTENT_URI, null);
                break;
            case MATCH_COMPANY_ONE_ROW:
                // Starts a final WHERE clause by restricting it to the
                // desired row ID.
                where = DatabaseUtilsCompat.concatenateWhere("_id = "
                        + ContentUris.parseId(uri), where);
                // Performs the delete.
                count = db.delete("company", /* The table name. */
                where, /* The final WHERE clause. */
                whereArgs /* The incoming where clause values. */
                );
                getContext().getContentResolver().notifyChange(CompanyTable.CONTENT_URI, null);
                break;
            
            // Deleting categories removes only category rows; company and categoryPic rows holding
            // those category_id values are not changed by this method.
            case MATCH_CATEGORY_ALL_ROW:
                count = db.delete("category", where, whereArgs);
                getContext().getContentResolver().notifyChange(CategoryTable.CONTENT_URI, null);
                break;
            case MATCH_CATEGORY_ONE_ROW:
                // Starts a final WHERE clause by restricting it to the
                // desired row ID.
                where = DatabaseUtilsCompat.concatenateWhere("_id = "
                        + ContentUris.parseId(uri), where);
                // Performs the delete.
                count = db.delete("category", /* The table name. */
                where, /* The final WHERE clause. */
                whereArgs /* The incoming where clause values. */
                );
                getContext().getContentResolver().notifyChange(CategoryTable.CONTENT_URI, null);
                break;
            
            case MATCH_CATEGORYPIC_ALL_ROW:
                count = db.delete("categoryPic", where, whereArgs);
                getContext().getContentResolver().notifyChange(CategoryPicTable.CONTENT_URI, null);
                break;
            case MATCH_CATEGORYPIC_ONE_ROW:
                // Starts a final WHERE clause by restricting it to the
                // desired row ID.
                where = DatabaseUtilsCompat.concatenateWhere("_id = "
                        + ContentUris.parseId(uri), where);
                // Performs the delete.
                count = db.delete("categoryPic", /* The table name. */
                where, /* The final WHERE clause. */
                whereArgs /* The incoming where clause values. */
                );
                getContext().getContentResolver().notifyChange(CategoryPicTable.CONTENT_URI, null);
                break;
                
            // collect rows are removed here only through the whole-table URI, filtered by the
            // caller's where.
            case MATCH_COLLECTON_ALL_ROW:
                count = db.delete("collect", where, whereArgs);
                getContext().getContentResolver().notifyChange(CollectionTable.CONTENT_URI, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return count;
    }
    
    /**
     * Applies values to the matched table without the lookup that insert performs and returns the
     * number of rows changed. One-row URIs AND the id from the last path segment with the caller's
     * where, in the same way as delete.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = -1;
        switch (mUriMatcher.match(uri)) {
            // A null where updates every row in the recommended table.
            case MATCH_RECOMMENDED_ALL_ROW:
                count = db.update("recommended", values, where, whereArgs);
                break;
            
            case MATCH_RECOMMENDED_ONE_ROW:
                where = DatabaseUtilsCompat.concatenateWhere("_id = "
                        + ContentUris.parseId(uri), where);
                count = db.update("recommended", values, /* The values to use. */
                where, /* The WHERE clause to use "as-is" */
                whereArgs /*
                           * The where clause column values to select on, or null
                           * if the values are in the where argument.
                           */
                );
                break;
            
            case MATCH_COMPANY_ALL_ROW:
                count = db.update("company", values, where, whereArgs);
                break;
            
            // For company/4 with where name=? the final clause is (_id = 4) AND (name=?), and
            // whereArgs bind only the name placeholder.
            case MATCH_COMPANY_ONE_ROW:
                where = DatabaseUtilsCompat.concatenateWhere("_id = "
                        + ContentUris.parseId(uri), where);
                count = db.update("company", values, where, whereArgs);
                break;
            
            case MATCH_CATEGORY_ALL_ROW:
                count = db.update("category", values, where, whereArgs);
                break;
            
            case MATCH_CATEGORY_ONE_ROW:
                where = DatabaseUtilsCompat.concatenateWhere("_id = "
                        + ContentUris.parseId(uri), where);
                count = db.update("category", values, where, whereArgs);
                break;
            
            case MATCH_CATEGORYPIC_ALL_ROW:
                count = db.update("categoryPic", values, where, whereArgs);
                break;
            
            case MATCH_CATEGORYPIC_ONE_ROW:
                where = DatabaseUtilsCompat.concatenateWhere("_id = "
                        + ContentUris.parseId(uri), where);
                count = db.update("categoryPic", values, where, whereArgs);
                break;
            default:
                // If the incoming pattern is invalid, throws an exception.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Unlike delete, the change is announced on the URI as passed in, and it is sent even when
        // count is 0 because no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
    
}

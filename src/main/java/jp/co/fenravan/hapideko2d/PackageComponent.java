/*
 * Works out which build of the app is running by comparing Context.getPackageName() with a fixed
 * table of package names, and sends the user to a store page through ACTION_VIEW intents. Each is*
 * check returns true only on an exact string match, so an unlisted package name makes every check
 * return false. payAlert and marketLocationAlert show an OK/Cancel dialog whose OK handler starts
 * the store search. marketLocationAlert uses the AMEBA search address when isAmeba is true and the
 * market search otherwise. A missing handler for the intent is caught and ignored, so the user
 * sees nothing happen.
 */
package jp.co.fenravan.hapideko2d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.fenravan.hapideko2dfree.R;

public class PackageComponent {
    /**
     * Appended to SEARCH_URI_PREFIX as written; Uri.parse does not encode it, so the quotes and
     * space reach the intent unchanged.
     */
    private final static String SEARCH_KEY_WORD = "pub:\"Sample Publisher Inc.\"";
    private final static String SEARCH_URI_PREFIX = "market://search?q=";
    
    private final static String AMEBA_URI = "http://s.appmkt.ameba.jp/";
    private final static String AMEBA_SEARCH_URI_PREFIX = "http://s.appmkt.ameba.jp/search?cpId=59";
    
    /**
     * The HANGAME name matches only isHangame, so isFreeApp and isPpvApp both return false for
     * that build.
     */
    private final static String FREE_APP_PACKAGE_NAME = "jp.co.fenravan.hapideko2dfree";
    private final static String AMEBA_FREE_APP_PACKAGE_NAME = "jp.co.fenravan.hapideko2d.amebafree";
    private final static String PPV_APP_PACKAGE_NAME = "jp.co.fenravan.hapideko2d";
    private final static String AMEBA_PPV_APP_PACKAGE_NAME = "jp.co.fenravan.hapideko2d.ameba";
    private final static String HANGAME_APP_PACKAGE_NAME = "jp.co.fenravan.hapideko2d.hangame";
    
    public static boolean isFreeApp(Context context) {
        String packageName = context.getPackageName();
        if(FREE_APP_PACKAGE_NAME.equals(packageName) || AMEBA_FREE_APP_PACKAGE_NAME.equals(packageName)) {
            return true;
        }
        return false;
    }
    
    public static boolean isPpvApp(Context context) {
        String packageName = context.getPackageName();
        if(PPV_APP_PACKAGE_NAME.equals(packageName) || AMEBA_PPV_APP_PACKAGE_NAME.equals(packageName)) {
            return true;
        }
        return false;
    }
    
    public static boolean isAmeba(Context context) {
        String packageName = context.getPackageName();
        // True for both AMEBA builds, free and paid; isPpvAmeba and isFreeAmeba each match just
        // one of them.
        if(AMEBA_FREE_APP_PACKAGE_NAME.equals(packageName) || AMEBA_PPV_APP_PACKAGE_NAME.equals(packageName)) {
            return true;
        }
        return false;
    }
    
    public static boolean isHangame(Context context) {
    	String packageName = context.getPackageName();
        if(HANGAME_APP_PACKAGE_NAME.equals(packageName)) {
            return true;
        }
        return false;
    }
    
    public static boolean isPpvAmeba(Context context) {
        String packageName = context.getPackageName();
        if(AMEBA_PPV_APP_PACKAGE_NAME.equals(packageName)) {
            return true;
        }
        return false;
    }
    
    public static boolean isFreeAmeba(Context context) {
        String packageName = context.getPackageName();
        if(AMEBA_FREE_APP_PACKAGE_NAME.equals(packageName)) {
            return true;
        }
        return false;
    }
    
    public static void payAlert(final Activity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(R.string.buy_title);
        alert.setMessage(R.string.buy_msg);
        // A button click on an AlertDialog dismisses it, so OK only needs to start the search, and
        // the empty Cancel listener just lets the dialog close.
        alert.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                searchStartMarket(activity);
            }
        });
        alert.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.show();
    }
    
    public static void marketLocationAlert(final Activity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setMessage(R.string.android_market_link);
        alert.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(isAmeba(activity)) {
                    amebaMarketLocation(activity);
                } else {
                    searchStartMarket(activity);
                }
            }
        });
        alert.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.show();
    }
    
    private static void searchStartMarket(Activity activity) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(SEARCH_URI_PREFIX
                + SEARCH_KEY_WORD));
        // When no activity can handle the URI, startActivity throws ActivityNotFoundException. It
        // is swallowed here and in the two methods below, so the tap silently does nothing.
        try {
            activity.startActivity(i);
        } catch (ActivityNotFoundException e) {
            
        }
    }
    
    private static void amebaMarketLocation(Activity activity) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AMEBA_SEARCH_URI_PREFIX));
        try {
            activity.startActivity(i);
        } catch (ActivityNotFoundException e) {
            
        }
    }
    
    /**
     * Opens the AMEBA root address directly, with no confirmation dialog, unlike
     * marketLocationAlert.
     */
    public static void amebaLocation(Activity activity) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AMEBA_URI));
        try {
            activity.startActivity(i);
        } catch (ActivityNotFoundException e) {
            
        }
    }
}

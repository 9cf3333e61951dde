// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: the adapter of the photo
// source sheet's list; the sheet declares a field of this type and fills none.
package com.jalvivo.mh.webapp_extensions.adapter;

public class SheetAdapter {
}

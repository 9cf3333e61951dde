// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: the callback of the photo
// source sheet's list; the sheet declares a field of this type and calls none.
package com.jalvivo.mh.webapp_extensions.views.dialog;

public interface SheetCallBack {
}

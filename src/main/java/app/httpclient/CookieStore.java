package app.httpclient;

import java.util.Date;
import java.util.List;

/**
 * This interface represents an abstract cookie store.
 */
public interface CookieStore {

    /**
     * Cookie store contract. removeExpired takes the date to compare expiry against.
     */
    void addCookie( org.apache.http.cookie.Cookie cookie);

     List<org.apache.http.cookie.Cookie> getCookies();

    boolean removeExpired( Date date);

    void clear();
}

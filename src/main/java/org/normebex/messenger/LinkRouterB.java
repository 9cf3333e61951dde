package org.normebex.messenger;

/** The router of the links that app shortcuts open, apart from the deep links of LinkRouter. */
public class LinkRouterB extends LinkRouter {

    private static volatile LinkRouterB instance;

    public static LinkRouterB getInstance() {
        LinkRouterB local = instance;
        if (local == null) {
            synchronized (LinkRouterB.class) {
                local = instance;
                if (local == null) {
                    instance = local = new LinkRouterB();
                }
            }
        }
        return local;
    }
}

/*
 * Picks, once at construction, the ordered proxies to try for an address, and tracks the next
 * index into them plus routes set aside for later. The address's proxy selector is asked about the
 * URL's URI. A host-less URI, an IllegalArgumentException, or a null or empty answer each leave a
 * single direct-connection entry instead.
 */
package unnamed;

import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class ProxyRouteSelector
{
    public final RouteAddress  address;
    public final RouteStore    routeDatabase;
    public final HttpCall      call;
    public final boolean       fastFallback;
    public List                proxies;
    public int                 nextProxyIndex;
    public final ArrayList     postponedRoutes;

    public ProxyRouteSelector(final RouteAddress address, final RouteStore routeDatabase, final HttpCall call, final boolean fastFallback)
    {
        // Each bare getClass() call in this constructor serves only to throw NullPointerException
        // when its receiver is null.
        routeDatabase.getClass();
        this.address = address;
        this.routeDatabase = routeDatabase;
        this.call = call;
        this.fastFallback = fastFallback;
        this.proxies = EmptyLists.INSTANCE;
        this.postponedRoutes = new ArrayList<>();
        final RequestUrl url = address.url;
        call.eventListener.getClass();
        final URI uri = url.toUri();
        List list;
        if (uri.getHost() == null)
        {
            list = ListUtil.immutableListOf(new Proxy[]{Proxy.NO_PROXY});
        }
        else
        {
            List<Proxy> selected = null;
            try
            {
                selected = address.proxySelector.select(uri);
            }
            catch (IllegalArgumentException e)
            {
                // A URI the selector rejects falls back to a direct connection.
            }
            list = selected != null && !selected.isEmpty()
                    ? ListUtil.toImmutableList(selected)
                    : ListUtil.immutableListOf(new Proxy[]{Proxy.NO_PROXY});
        }
        this.proxies = list;
        this.nextProxyIndex = 0;
        this.call.eventListener.getClass();
        this.proxies.getClass();
    }
    
    public final boolean hasNext() {
        // True while unread proxies remain or routes were postponed. With only the single fallback
        // entry and nothing postponed, it turns false once nextProxyIndex reaches 1.
        return this.nextProxyIndex < this.proxies.size() || !this.postponedRoutes.isEmpty();
    }
}

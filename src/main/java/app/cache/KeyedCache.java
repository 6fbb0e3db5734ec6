package app.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps an additional HashMap index of the nodes so that key lookups
 * do not have to walk the node chain.
 */
public class KeyedCache extends CacheBase {
    /**
     * Index from key to node, kept beside the node chain so lookups need no walk.
     */
    private final HashMap cache = new HashMap();
    
    public boolean contains(Object key) {
        return cache.containsKey(key);
    }
    
    @Override
    protected CacheNode findNode(Object key) {
        return (CacheNode)cache.get(key);
    }
    
    @Override
    public Object put(Object key, Object value) {
        // An existing key keeps its old value: the new value is dropped and the old one returned.
        CacheNode node = findNode(key);
        if (node != null) {
            return node.value;
        }
        
        cache.put(key, addNode(key, value));
        return null;
    }
    
    @Override
    public Object remove(Object key) {
        Object result = super.remove(key);
        // The index entry is dropped as well, so contains and findNode stop reporting the key.
        cache.remove(key);
        
        return result;
    }
    
    public Map.Entry getEntry(Object key) {
        // Returns null for an absent key rather than failing.
        if (contains(key)) {
            return ((CacheNode)cache.get(key)).entry;
        }
        else
            return null;
    }
}

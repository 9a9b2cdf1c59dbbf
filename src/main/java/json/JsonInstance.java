/*
 * Wraps a pooled libGDX Json so that try-with-resources returns it to JsonSerializerPool on close.
 */
package json;

import com.badlogic.gdx.utils.Json;

class JsonInstance implements AutoCloseable {
    
    final Json json;

    public JsonInstance(final Json json) {
        this.json = json;
    }
    
    @Override
    public void close() {
        JsonSerializerPool.releaseInstance(this);
    }
    
}

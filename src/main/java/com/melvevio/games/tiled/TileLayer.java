package com.melvevio.games.tiled;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.IntArray;

/**
 * Actor that draws some tile layers of a map, by index and in the order added, within the
 * camera's view. The batch must be the one the stage draws with, and the camera the stage's.
 */
public class TileLayer extends Actor {

    private OrthographicCamera camera;
    private TiledMap map;
    private OrthogonalTiledMapRenderer renderer;
    private IntArray layerIds = new IntArray();

    public TileLayer(OrthographicCamera camera, TiledMap map, int layerId, Batch batch) {
        this.camera = camera;
        this.map = map;
        renderer = new OrthogonalTiledMapRenderer(map, batch);
        // Sized as the map, so a culling area anywhere over the map keeps the layer drawn.
        MapProperties prop = map.getProperties();
        setSize(prop.get("width", Integer.class) * prop.get("tilewidth", Integer.class),
                prop.get("height", Integer.class) * prop.get("tileheight", Integer.class));
        addLayerId(layerId);
    }

    public void addLayerId(int layerId) {
        layerIds.add(layerId);
    }

    /**
     * The batch is already begun here, so only the layers are rendered, not the whole map.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(1, 1, 1, parentAlpha);
        renderer.setView(camera);
        for (int i = 0; i < layerIds.size; i++) {
            MapLayer layer = map.getLayers().get(layerIds.get(i));
            if (layer.isVisible()) renderer.renderTileLayer((TiledMapTileLayer) layer);
        }
    }
}

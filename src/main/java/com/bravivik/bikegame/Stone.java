/*
 * A stone actor backed by a dense physics body traced from an image outline; its original
 * transform is recorded in world units at creation for the Resetable interface. Each frame act
 * counts down a per-stone skip counter. When the counter runs out, updateCulled compares the
 * actor's stage rectangle with the camera's visible area and sets culled.
 */
package com.bravivik.bikegame;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.melvevio.douglasPeucker.DouglasPeucker;

public class Stone extends ImageBody implements Resetable {
        
    private float ox;
        private float oy;
        private float orotation;
        /**
         * Frames left before the next visibility check.
         */
        private int cullSkip = 10;

        private Body body;
        /**
         * Starts false, so a new stone counts as visible until its first check.
         */
        protected boolean culled = false;
        
        private Rectangle actorRect = new Rectangle();
        private Rectangle camRect = new Rectangle();
        
        public Stone(World world, float x, float y) {   
                setImage(BikeGame.getRegion("stone"));
                // A random start of 0..9 staggers the checks, so stones made together do not all
                // test on the same frame.
                cullSkip = (int) (Math.random() * 10);
                
                setSize(64, 64);
                
                /** build outline **/
                float[] vertices = Helper.traceOutline("stone_model", 3);
                Vector2 centroid = Helper.calculateCentroid(vertices);
                for (int i = 0; i < vertices.length; i += 2) {
                        vertices[i] -= centroid.x;
                        vertices[i + 1] -= centroid.y;
                }
                vertices = DouglasPeucker.simplify(vertices, 1);
                Helper.scaleToWorld(vertices);

                Array<Polygon> triangles = Helper.getTriangles(new Polygon(vertices));

                Helper.Option opt = new Helper.Option();
                // Density 15 makes the stone heavy relative to parts built with lower densities
                // such as the rider's 0.8.
                opt.density = 15;
                body = Helper.createBodyFromTriangles(world, triangles, opt);
                body.setTransform(x / Level.WORLD_SCALE, y / Level.WORLD_SCALE, 0);
                body.setUserData(new UserData(this));
                
                // The stored values are the body's world position, not the pixel x and y passed
                // in, e.g. pixel 320 becomes 320/Level.WORLD_SCALE.
                setOriginalTransform(body.getPosition().x, body.getPosition().y, 0);
        }
        
        @Override
        public void act(float delta) {
                super.act(delta);
                
                // Post-decrement means the check sees 10, 9, …, 0, -1, so after a reset the test
                // runs once every 12 frames.
                if (cullSkip-- < 0) {
                        cullSkip = 10;
                        updateCulled();
                }
        }
        
        private void updateCulled() {
                // Only the parents' positions are added, giving stage coordinates when no parent
                // is scaled or rotated.
                float stageX = getX();
    float stageY = getY();
    Actor parent = getParent();
    while (parent != null) {
       stageX += parent.getX();
       stageY += parent.getY();
       parent = parent.getParent();
    }
    
                actorRect.set(stageX, stageY, getWidth(), getHeight());
                
                // Requires the actor to be on a stage whose camera is an OrthographicCamera, or
                // the cast fails.
                OrthographicCamera camera = (OrthographicCamera) getStage().getCamera();
                // w and h are the zoomed viewport. The rect is then centred on the camera,
                // e.g. an 800-wide view at zoom 1 gives x±400.
                float w = camera.viewportWidth * camera.zoom;
                float h = camera.viewportHeight * camera.zoom;
                
                camRect.set(camera.position.x - w / 2, camera.position.y - h / 2, w, h);
                
                // Any overlap, even partial, counts as visible.
                if (camRect.overlaps(actorRect)) {
                        culled = false;
                } else {
                        culled = true;
                }
        }

    @Override
    public void setOriginalTransform(float x, float y, float rotation) {
         this.ox = x;
        this.oy = y;
        this.orotation = rotation;
    }

    @Override
    public float[] getOriginalTransform() {
        return new float[]{ox, oy, orotation};
    }
        
}

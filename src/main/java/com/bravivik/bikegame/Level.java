/*
 * Runs one playable bike level. It loads a Tiled map into a Box2D world and builds a bike and
 * rider joined by a prismatic and a revolute joint. Each frame it reads touch, keys or the
 * accelerometer, steps the physics and copies body positions onto scene actors. A single state
 * field (BUILD, PLAY, FAIL, SUCCESS, PAUSE) decides whether input, the timer and world stepping
 * run. Contacts go to playerHit or riderHit, which open checkpoints, flip loop switches, finish
 * the level or fail it. A failure is split over two frames: levelFailed sets a flag, update then
 * calls levelFailed2, and that schedules restart, which rebuilds the bike at the last checkpoint.
 */
package com.bravivik.bikegame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.melvevio.MessageListener;
import com.melvevio.games.Delayer;
import com.melvevio.games.StageGame;
import com.melvevio.games.Util;
import com.melvevio.games.tiled.TileLayer;
import com.melvevio.ui.NButton;

public class Level extends StageGame {

    private static final String TAG = "Level";
    /**
     * Gravity magnitude in world units per second squared; create2 applies it downward as (0, -G).
     */
    public static final float G = 15;
    /**
     * Pixels per physics unit: updateWorld multiplies body positions by it to place actors, so a
     * body at x = 2 puts its actor at x = 60.
     */
    public static final float WORLD_SCALE = 30;

    /**
     * Name stored in UserData.name; beginContact compares against it to recognise rider bodies.
     */
    public static final String RIDER = "rider";

    /**
     * UserData name for terrain and boxes; a rider body touching a body with this name fails the
     * level.
     */
    public static final String LAND = "land";

    /**
     * Message codes passed to call() for whoever owns this level: exit, next level, retry.
     */
    public static final int ON_EXIT = 1;
    public static final int ON_NEXT_LEVEL = 2;
    public static final int ON_RETRY = 3;


    /**
     * Level states: only PLAY reads input and advances the timer, and BUILD and PAUSE also stop
     * world stepping.
     */
    private static final int BUILD = 0;
    private static final int PLAY = 1;
    private static final int FAIL = 2;
    private static final int SUCCESS = 3;
    private static final int PAUSE = 4;
    private TiledMap map;
    private World world;
    private Player player;
    private Rider rider;
    private int state = BUILD;

    /**
     * Snapshot of all world bodies, refilled by updateBodies; updateWorld and getBodyBy only see
     * bodies present at the last refill.
     */
    private Array<Body> bodies = new Array<Body>();
    private Array<Body> checkPoints = new Array<Body>();
    /**
     * Respawn point from the last opened checkpoint, in map pixels; it stays (0,0) until one is
     * reached, and restart treats that as no checkpoint.
     */
    private Vector2 cpPos = new Vector2();
    /**
     * Spawn point taken from the "player" map object (bottom centre of its rectangle).
     */
    private Vector2 initPos;


    private Box2DDebugRenderer debugRenderer;

    private PrismaticJoint riderArmJoint;
    private RevoluteJoint riderLegJoint;


    private int levelWidth,levelHeight;

    private Finish finish;
    private Body finishBody;

    /**
     * Set by touchListener: the right half of the screen accelerates and the left half brakes; a
     * touch exactly at the middle x sets neither.
     */
    private boolean rightTouched,leftTouched;
    private ClickListener touchListener = new ClickListener(){
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            if (x > getWidth() / 2) rightTouched = true;
            if (x < getWidth() / 2) leftTouched = true;
            return super.touchDown(event, x, y, pointer, button);
        }
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            if (x > getWidth() / 2) rightTouched = false;
            if (x <  getWidth() / 2) leftTouched = false;
            super.touchUp(event, x, y, pointer, button);
        }
    };

    /**
     * When either body is the player's chassis, the other body goes to playerHit; otherwise a side
     * named RIDER sends the other body to riderHit. The player check comes first, so each contact
     * is handled at most once.
     */
    private ContactListener contactListener = new ContactListener() {
        @Override
        public void beginContact(Contact contact) {
            Body a = contact.getFixtureA().getBody();
            Body b = contact.getFixtureB().getBody();
            UserData userDataA = (UserData) a.getUserData();
            UserData userDataB = (UserData) b.getUserData();

            if(a == player.getBody()){
                playerHit(b);
            }else if(b == player.getBody()){
                playerHit(a);
            }else if(userDataA!= null && userDataA.name.equals(RIDER)) {
                riderHit(b);
            }else if(userDataB!= null && userDataB.name.equals(RIDER)) {
               riderHit(a);
            }
        }

        @Override
        public void endContact(Contact contact) {

        }

        @Override
        public void preSolve(Contact contact, Manifold oldManifold) {

        }

        @Override
        public void postSolve(Contact contact, ContactImpulse impulse) {

        }
    };

    /**
     * Set by levelFailed so levelFailed2 runs in the next update rather than inside the contact
     * callback, because Box2D does not allow destroying joints while the world is stepping.
     */
    private boolean failedOnNextFrame = false;
    private Array<LoopSwitch> loopSwitches = new Array<LoopSwitch>();
    private Array<LoopLand> loopLands = new Array<LoopLand>();
    private Image pleaseWait;
    private int id;
    private Config config;
    private NButton resetBtn;
    private Label timeLabel;
    /**
     * Elapsed time in hundredths of a second; lastMark holds its value when the last checkpoint
     * opened, and restart rewinds to it.
     */
    private float time100;
    private float lastMark;
    /**
     * Target zoom chosen by moveCamera from the bike's speed; zoomCamera moves camera.zoom toward
     * it gradually.
     */
    private float camZoom = 1;
    private boolean haveAccelerometer;

    /**
     * Countdown that limits label refreshes to about once every 16 updates.
     */
    private int skipTime = 0;


    /**
     * A null config falls back to a default Config, which has the instruction overlay turned off.
     */
    public Level(int id, Config config)
    {
        this.id = id;
        if(config == null) {
            this.config = new Config();
        }else{
            this.config = config;
        }
    }

    public Level(int id){
        this(id,null);
    }

    @Override
    protected void create() {

        pleaseWait = BikeGame.createImage("out/please_wait");
        addOverlayChild(pleaseWait);
        centerActorX(pleaseWait);
        pleaseWait.setY(20);


        // Defers the heavy setup in create2 by 0.3 seconds, so the please-wait image is shown
        // before the map loads.
        delayCall(0.3f, new Delayer.Listener() {
            @Override
            public void onDelay() {
               create2();
            }
        });
    }


    private void create2(){

        Image bg = BikeGame.createImage("level_bg");
        if (BikeGame.tester) bg = BikeGame.createImage("tester_bg");
        addBackground(bg, true, false);

        // The second argument lets resting bodies sleep.
        world = new World(new Vector2(0, -G), true);
        world.setContactListener(contactListener);

        if (BikeGame.tester) debugRenderer = new Box2DDebugRenderer();

        // Order matters: loadTMX creates every body, and only afterwards does updateBodies
        // snapshot them for updateWorld.
        loadTMX();

        updateBodies();

        overlay.addListener(touchListener);

        haveAccelerometer = Gdx.input.isPeripheralAvailable(Input.Peripheral.Accelerometer);

        resetBtn = new NButton(BikeGame.getRegion("reset_btn"));
        addOverlayChild(resetBtn);
        resetBtn.setX(15);
        resetBtn.setY(getHeight() - resetBtn.getHeight() - 15);

        // Reset works only while playing. The contact listener is detached first so no checkpoint,
        // finish or fail fires while restart moves bodies around; restart attaches it again.
        resetBtn.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(state == PLAY){
                    world.setContactListener(null);
                    restart();
                }
            }
        });




        timeLabel = Util.createLabel("0.00", BikeGame.font48, Color.BLACK);
        addOverlayChild(timeLabel);
        timeLabel.setY(getHeight() - timeLabel.getHeight() - 10);
        timeLabel.setAlignment(Align.right);
        timeLabel.setX(getWidth() - timeLabel.getWidth() - 12);
        updateTimeLabel();


        // From here update runs input, the timer and physics; the 180 steps below still run
        // synchronously before the first frame.
        state = PLAY;


        removeOverlayChild(pleaseWait);


        // let the bodies settle before play starts
        for(int i =180; i-- > 0;){world.step(0.0167f, 6, 4);}

        playMusic();


        // The optional instruction overlay appears two seconds in and pauses the level until it
        // sends ON_CLOSE.
        if(config.useInstruction) {
            delayCall(2f, new Delayer.Listener() {
                @Override
                public void onDelay() {
                    showInstruction();
                }
            });
        }
    }

    private void showInstruction() {

        // Pauses without the pause dialog; closing the instruction calls resumeLevel.
        pauseLevel(false);

        final Instruction ins = new Instruction(getWidth(), getHeight());
        addOverlayChild(ins);

        ins.addListener(new MessageListener() {
            @Override
            protected void receivedMessage(int message, Actor actor) {
                if (message == Instruction.ON_CLOSE) {
                    removeOverlayChild(ins);
                    ins.dispose();
                    resumeLevel();
                }
            }
        });
    }

    private void playMusic(){
        BikeGame.media.playMusicFadeIn("music3.ogg", true, 1f, 0.4f);
        BikeGame.media.playMusic("engine_low.ogg");
    }

    private void stopMusic(){
        BikeGame.media.stopMusicFadeout("music3.ogg",0.4f);
        BikeGame.media.stopMusic("engine_low.ogg");
    }

    /**
     * Splits hundredths into seconds and a two-digit fraction, for example time100 = 1234.7 gives
     * sec 12 and sec100 34, shown as "12.34", and 1205 gives sec100 5, zero-padded to "12.05".
     */
    private void updateTimeLabel() {
        int sec = (int)time100;
        sec /=100;
        int sec100 = (int)(time100 % 100);
        if(sec100 < 10){
            timeLabel.setText(sec + ".0" + sec100);
        }else{
            timeLabel.setText(sec + "." + sec100);
        }
    }


    /**
     * Linear search over dynamic bodies only, matching UserData.actor by identity; returns null
     * when no body carries that actor.
     */
    private Body getBodyBy(Actor actor){
        for(int i =0; i< bodies.size; i++) {
            Body body = bodies.get(i);

            if ( body.getType() == BodyDef.BodyType.DynamicBody) {
                if (body.getUserData() != null) {
                    Actor ac = ((UserData) body.getUserData()).actor;
                    if (ac == actor) return body;
                }
            }
        }
        return null;
    }

    /**
     * Restores every Resetable actor's body to its stored x, y and angle with zero velocity. It
     * then lets the world settle, builds a new bike at the respawn point and swaps it into the old
     * bike's draw position.
     */
    private void restart() {

        call(ON_RETRY);

        final Player oldPlayer = player;
        final Rider oldRider = rider;

        BikeGame.media.stopMusic("engine_low.ogg");

        for(int i =0; i< stage.getActors().size; i++){
            Actor actor = stage.getActors().get(i);

            if(actor instanceof  Resetable){
                Body body = getBodyBy(actor);
                float[] tr = ((Resetable) actor).getOriginalTransform();
                if(tr != null){
                    body.setTransform(tr[0],tr[1],tr[2]);
                    body.setAngularVelocity(0);
                    body.setLinearVelocity(0,0);
                    body.setAwake(true);
                }
            }
        }

        // Clearing these makes createBike build new bodies, since it only acts when player is
        // null.
        player = null;
        rider = null;

        // pos aliases initPos, so copying a checkpoint into it also moves the stored spawn point
        // to that checkpoint.
        Vector2 pos = initPos;
        if(cpPos.x != 0 && cpPos.y != 0){
            pos.set(cpPos);
        }


        // Settles the reset objects for about three simulated seconds before the new bike exists.
        for(int i =180; i-- > 0;){world.step(0.0167f, 6, 4);}

        createBike(pos.x,pos.y);
        // The new actors are inserted at the old actors' z-index before the old ones are removed,
        // keeping the bike at the same depth among map layers.
        stage.getRoot().addActorAt(oldPlayer.getZIndex(), player);
        oldPlayer.dispose();
        removeChild(oldPlayer);

        stage.getRoot().addActorAt(oldRider.getZIndex(), rider);
        oldRider.dispose();
        removeChild(oldRider);

        // Refresh so updateWorld syncs the new bike's bodies.
        updateBodies();

        state = PLAY;
        world.setContactListener(contactListener);

        // With no checkpoint lastMark is 0, so the timer starts over.
        time100 = lastMark;
        updateTimeLabel();
        skipTime =0;

        playMusic();


    }

    /**
     * Dispatches on the touched body's actor: checkpoint, loop switch or finish; bodies without
     * user data or without an actor, such as land, are ignored here.
     */
    private void playerHit(Body body){
        UserData userData = (UserData)body.getUserData();
        if(userData == null) return;

        final Actor actor = userData.actor;
        if(actor == null) return;

        if(actor instanceof CheckPoint){
            reachCheckPoint((CheckPoint)actor);
        }else if(actor instanceof LoopSwitch){

            final LoopSwitch loopSwitch = (LoopSwitch)actor;
            if(!loopSwitch.switched) {

                    // The flag is set at once so repeated contacts during the 0.1 s delay do not
                    // schedule switchLand again; switchLand itself runs from the delayed call
                    // rather than inside the contact callback.
                    loopSwitch.switched = true;
                    delayCall(0.1f, new Delayer.Listener() {
                        @Override
                        public void onDelay() {
                            loopSwitch.switchLand();
                        }
                    });

            }
        }else if(actor == finish){
            reachFinish();
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        boolean res =true;
        if(keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE){
            pauseLevel(true);
        }else if(keycode == Input.Keys.MENU){
            // consumed without action
        }else{
            res = super.keyDown(keycode);
        }
        return res;
    }

    private void reachFinish() {
        // Guard so that later finish contacts, for example from the rider's wheels, do not repeat
        // the ending.
        if(state == SUCCESS) return;
        state = SUCCESS;


        finish.open();
        updateTimeLabel();

        delayCall(2f, new Delayer.Listener() {
            @Override
            public void onDelay() {

                // The score is stored as whole hundredths. Progress moves on only when this level
                // is the furthest one unlocked, so replaying an earlier level does not change it.
                BikeGame.data.setScore(id,(int)time100);
                if(BikeGame.data.getProgress() == id) BikeGame.data.setProgress(id + 1);
                showResult();
            }
        });

        stopMusic();

        BikeGame.media.playSound("finish.ogg",0,2);
        BikeGame.media.stopMusic("engine_low.ogg");
        BikeGame.media.stopMusic("engine_hi.ogg");
    }

    /**
     * Fades a black cover in to 70% alpha over 0.5 s and slides the result panel from y = -10 to
     * the vertical centre over 0.8 s.
     */
    private void showResult(){

        pauseLevel(false);
        NinePatch ninePatch = new NinePatch(BikeGame.getRegion("black"),2,2,2,2);
        Image cover = new Image(ninePatch);
        cover.setSize(getWidth(),getHeight());
        addOverlayChild(cover);
        cover.setColor(1,1,1,0);
        cover.addAction(Actions.alpha(0.7f,0.5f));

        final LevelResult result = new LevelResult(time100);
        addOverlayChild(result);
        centerActorX(result);
        result.setY(-10);
        result.addAction(Actions.moveTo(result.getX(),(getHeight() - result.getHeight())/2,0.8f, Interpolation.fade));

        result.addListener(new MessageListener(){
            protected void receivedMessage(int message, Actor actor) {
                if(message == LevelResult.ON_NEXT) Level.this.call(ON_NEXT_LEVEL);
                if(message == LevelResult.ON_LIST) Level.this.call(ON_EXIT);
            }
        });
    }

    /**
     * Sets PLAY regardless of the previous state and restarts the music that pauseLevel stopped.
     */
    private void resumeLevel(){
        state = PLAY;
        playMusic();

    }

    private void pauseLevel(boolean withDialog){
        // Returning early when already paused keeps a second Back press from stacking another
        // dialog.
        if(state == PAUSE) return;

        state = PAUSE;
        stopMusic();


        if(withDialog){

            final PauseDialog dialog = new PauseDialog(getWidth(),getHeight());
            addOverlayChild(dialog);

            dialog.addListener(new MessageListener(){
                protected void receivedMessage(int message, Actor actor) {
                    if(message == PauseDialog.ON_EXIT) Level.this.call(ON_EXIT);
                    if(message == PauseDialog.ON_RESUME){
                        resumeLevel();
                        removeOverlayChild(dialog);
                    }
                }
            });
        }

    }

    private void reachCheckPoint(CheckPoint cp){
        // Each checkpoint counts once; the respawn point is 70 px above the checkpoint actor so
        // the bike drops onto the ground.
        if(cp.hasOpened()) return;
        cp.open();
        cpPos.x = cp.getX();
        cpPos.y = cp.getY() + 70;
        lastMark = time100;

        BikeGame.media.playSound("checkpoint.ogg",0,2);
    }

    /**
     * Touching LAND fails the level. A Stick fails it only when the bike rotation, wrapped
     * into 0..360, lies strictly between 100 and 270 degrees. For example, -90 wraps to 270 and
     * does not fail, while 180 fails.
     */
    private void riderHit(Body body) {
        UserData userData = (UserData) body.getUserData();
        if(userData == null) return;
        if(userData.name.equals(LAND)){
            if(userData == null) return;
            levelFailed();

            BikeGame.media.playSound("fall.ogg");
            BikeGame.media.stopMusicFadeout("engine_hi.ogg",0.2f);
            BikeGame.media.stopMusicFadeout("engine_low.ogg",0.2f);

        }else {
            Actor actor = userData.actor;
            if (actor != null) {
                if (actor instanceof Stick) {
                    // Java's % keeps the sign of the dividend, so negative angles need the +360 to
                    // land in 0..360.
                    float rot = player.getRotation() % 360;
                    if (rot < 0) {
                        rot += 360;
                    }


                    if (rot > 100 && rot < 270) levelFailed();
                }
            }
        }
    }

    /**
     * Detaching the contact listener stops further hits from firing during the fall. The joint
     * removal waits for the next update through failedOnNextFrame.
     */
    private void levelFailed() {
        if(state == FAIL) return;
        state = FAIL;
        world.setContactListener(null);
        failedOnNextFrame = true;
        stopMusic();
    }

    /**
     * Destroying both joints lets the rider fall away from the bike; if the rider is already below
     * y = 0 the restart comes after 0.5 s instead of 2 s.
     */
    private void levelFailed2(){
        rider.fall();
        if(riderArmJoint != null) world.destroyJoint(riderArmJoint);
        if(riderLegJoint != null) world.destroyJoint(riderLegJoint);

        float delay = 2f;
        if(rider.getY() < 0) delay = 0.5f;

        BikeGame.media.stopMusicFadeout("engine_hi.ogg",0.2f);
        BikeGame.media.stopMusicFadeout("engine_low.ogg",0.2f);
        delayCall(delay, new Delayer.Listener() {
            @Override
            public void onDelay() {
                restart();
            }
        });
    }

    private void loadTMX() {
        // Each level id has its own map folder; tester mode always loads one fixed test map.
        String path = "tiled/" +  id + "/level.tmx";
        TmxMapLoader.Parameters params = new TmxMapLoader.Parameters();
        params.generateMipMaps = true;
        params.textureMinFilter = Texture.TextureFilter.MipMapLinearNearest;
        params.textureMagFilter = Texture.TextureFilter.Linear;
        if(BikeGame.webMode){
            params.textureMinFilter = Texture.TextureFilter.Linear;
        }

        if (BikeGame.tester) path = "tiledtest/level.tmx";
        map = new TmxMapLoader().load(path, params);


        MapProperties prop = map.getProperties();
        int mapWidth = prop.get("width", Integer.class);
        int mapHeight = prop.get("height", Integer.class);
        int tilePixelWidth = prop.get("tilewidth", Integer.class);
        int tilePixelHeight = prop.get("tileheight", Integer.class);

        // Level size in pixels is tiles times tile size, for example 200 × 20 tiles of 32 px gives
        // 6400 × 640, and the camera is clamped to it.
        levelWidth = mapWidth * tilePixelWidth;
        levelHeight = mapHeight * tilePixelHeight;

        TileLayer layer = null;
        int layerId =0;
        // Object layers become bodies and actors, while consecutive tile layers are merged into
        // one TileLayer by adding their ids. An object layer resets layer, so the next tile layer
        // starts a new TileLayer and keeps the map's draw order; layerId counts every layer.
        for(MapLayer mapLayer: map.getLayers()){

            if(mapLayer.getObjects().getCount() > 0 ){

                layer = null;
                for(MapObject object : mapLayer.getObjects()){
                  createObject(object);
                }
            }else{
                if( layer == null){
                    layer = new TileLayer(camera,map, layerId, batch);
                    addChild(layer);
                }else{
                  layer.addLayerId(layerId);
                }
            }
            layerId++;
        }

        // Static body spanning x -10 to 0 over the full level height, placed at the level's left
        // edge.
        Rectangle rect = new Rectangle(-10,0,10,levelHeight);
        Helper.addRectangleBody(world,rect,true);

    }

    /**
     * Builds bodies and actors according to the object's name. Unnamed polygons become terrain,
     * and unnamed non-polygons are ignored; both return before pullPlayer.
     */
    private void createObject(MapObject object) {

        String name = object.getName();
        RectangleMapObject mapObject = null;
        Rectangle rect = null;

        if(object instanceof RectangleMapObject) {
            mapObject = (RectangleMapObject) object;
            rect = mapObject.getRectangle();
        }

        float rotation = 0;
        if(object.getProperties().get("rotation") != null){
            // The Tiled rotation in degrees becomes negated radians, for example 90 gives about
            // -1.57.
            rotation = -object.getProperties().get("rotation",Float.class) * 3.14f/180;
        }

        if(name == null){
            if(object instanceof PolygonMapObject){
                Polygon polygon = ((PolygonMapObject) object).getPolygon();
                createPolygonLand(polygon);
            }
            return;
        }else if(name.equals("player")){
            // The bike stands on the bottom centre of the player rectangle.
            createBike(rect.x + rect.width/2,rect.y);
            initPos = new Vector2(rect.x + rect.width/2,rect.y);

        }else if(name.equals("stick")){
            createStick(mapObject);

        }else if(name.equals("box")){
            Body body = Helper.addRectangleBody(world,rect,false,null,rotation);
            Box box = new Box(rect);
            body.setUserData(new UserData(box,LAND));
            addChild(box);
            box.setOriginalTransform(body.getPosition().x,body.getPosition().y,body.getAngle());
        }else if(name.equals("stone")){
            Stone stone = new Stone(world,rect.x + rect.width/2,rect.y +rect.height/2);
            addChild(stone);

        }else if(name.equals("finish")){
            // The sensor is stretched to 1000 px tall so a bike jumping above the finish marker
            // still triggers it.
            rect.height = 1000;

            finishBody = Helper.addRectangleBody(world,rect,true);
            finishBody.getFixtureList().get(0).setSensor(true);

            finish = new Finish();
            finish.setPosition(rect.x + rect.width/2,rect.y + 68);
            addChild(finish);
            UserData userData = new UserData(finish);
            // noMoving stops updateWorld from moving the marker onto the sensor body's position.
            userData.noMoving = true;
            finishBody.setUserData(userData);
        }else if(name.equals("checkpoint")){

            CheckPoint cp = new CheckPoint();
            cp.setPosition(rect.x + rect.width/2,rect.y + 43);
            addChild(cp);

            // Height is changed after the actor is placed, so only the sensor is stretched to 1000
            // px.
            rect.height = 1000;
            Body body = Helper.addRectangleBody(world,rect,true);
            body.getFixtureList().get(0).setSensor(true);

            UserData userData = new UserData(cp);
            userData.noMoving = true;

            body.setUserData(userData);


        }else if(name.equals("loop")){

            Polygon polygon = ((PolygonMapObject) object).getPolygon();
            Array<Body> bodies = createPolygonLand(polygon);

            int type =0;
            // type defaults to 0; only type 1 becomes a switch's first land, and any other value
            // becomes its second.
            if(object.getProperties().get("type") != null) {
                type = Integer.parseInt(object.getProperties().get("type").toString());
            }

            addLoopLand(Integer.parseInt(object.getProperties().get("id").toString()),type,bodies);

        }else if(name.equals("loop_switch")){

            // This local id is the loop pairing id and shadows the level id field.
            int id = Integer.parseInt(object.getProperties().get("id").toString());
            LoopSwitch loopSwitch = new LoopSwitch(id);
            addLoopSwitch(loopSwitch);
            Body body = Helper.addRectangleBody(world,rect,true);
            body.getFixtureList().get(0).setSensor(true);
            body.setUserData(new UserData(loopSwitch));
        }


        pullPlayer();

    }

    /**
     * Lands and switches may appear in the map in any order, because each new one searches the
     * other list for matching ids.
     */
    private void addLoopLand(int id, int type, Array<Body> bodies) {
        LoopLand loop = new LoopLand();
        loop.bodies = bodies;
        loop.type = type;
        loop.id = id;
        loopLands.add(loop);

        findMatch(loop);
    }

    private void addLoopSwitch(LoopSwitch pair) {
        loopSwitches.add(pair);
        addChild(pair);

        findMatch(pair);

    }

    private void findMatch(LoopSwitch pair) {
        for(LoopLand loop : loopLands){
            if(loop.id == pair.id){
                if(loop.type ==1) pair.setFirstLand(loop);
                else pair.setSecondLand(loop);
            }
        }
    }

    private void findMatch(LoopLand loop) {
        for(LoopSwitch pair : loopSwitches){
            if(loop.id == pair.id){
                if(loop.type ==1) pair.setFirstLand(loop);
                else pair.setSecondLand(loop);
            }
        }
    }

    /**
     * The polygon is scaled to world units and split into triangles, each getting a body tagged
     * LAND with no actor, so updateWorld never moves anything for them.
     */
    private Array<Body> createPolygonLand(Polygon polygon) {
        Helper.scaleToWorld(polygon);

        Array<Polygon> triangles = Helper.getTriangles(polygon);
        Array<Body> bodies = Helper.addPolygonLand(world,triangles);

        for(Body body : bodies) {
            body.setUserData(new UserData(LAND));
        }
        return bodies;
    }

    /**
     * Sticks are dynamic with density 0.2, and their starting transform is stored for restart.
     */
    private void createStick(RectangleMapObject object) {
        Helper.Option opt = new Helper.Option();
        opt.density = 0.2f;
        float rot = 0;
        if(object.getProperties().get("rotation") != null){
            rot = -object.getProperties().get("rotation",Float.class) * 3.14f/180;
        }
        Body body = Helper.addRectangleBody(world,object.getRectangle(),false, opt,rot);
        Stick stick = new Stick(object.getRectangle());
        addChild(stick);
        body.setUserData(new UserData(stick));
        stick.setOriginalTransform(body.getPosition().x,body.getPosition().y,body.getAngle());
    }

    private void updateBodies() {
        // Refills the array with every body currently in the world.
        world.getBodies(bodies);
    }

    @Override
    public void dispose() {
        map.dispose();
        world.dispose();
        stopMusic();
        super.dispose();
    }

    @Override
    public void render(float delta) {
       super.render(delta);
       // Debug shapes are drawn only in tester mode while playing; the matrix is scaled by
       // WORLD_SCALE so world units line up with pixels.
       if(debugRenderer!=null && state == PLAY) debugRenderer.render(world, camera.combined.cpy().scl(WORLD_SCALE));
    }

    @Override
    protected void update(float delta) {

        // Inputs, leaning, fail checks and the timer run only in PLAY, but the world keeps
        // stepping in FAIL and SUCCESS so the fall and the finish play out.
        if(state == PLAY) {
            boolean accelerate =  rightTouched || Gdx.input.isKeyPressed(Input.Keys.D);
            boolean brake =  leftTouched || Gdx.input.isKeyPressed(Input.Keys.A);

            if (accelerate) {
                player.moveForward();
            } else {
                player.release();
            }

            if (brake) {
                player.brake();
            } else {
                player.unbrake();
            }


            if(haveAccelerometer){
                float yAccel = Gdx.input.getAccelerometerY();
                // The Y axis is flipped when the display is rotated past 180 degrees. Readings
                // within ±1 are a dead zone, and the lean strength scales with tilt: a reading of
                // 3 gives leanFront(0.6).
                if(Gdx.input.getRotation() > 180){
                    yAccel = -yAccel;
                }
                if(yAccel < -1){

                    rider.leanBack();
                    player.leanBack(-yAccel/5);
                } else if(yAccel> 1){
                    rider.leanFront();
                    player.leanFront(yAccel/5);

                }else{
                    rider.unlean();
                }
            }else{
                // Without an accelerometer, K and L lean at a fixed strength of 1.
                if(Gdx.input.isKeyPressed(Input.Keys.K)){
                    rider.leanBack();
                    player.leanBack(1);
                } else if(Gdx.input.isKeyPressed(Input.Keys.L)){
                    rider.leanFront();
                    player.leanFront(1);

                }else{
                    rider.unlean();
                }
            }

            // The whole rider below the bottom edge fails the level. Above the top edge, upward
            // vertical speed is zeroed on both bodies so the bike cannot leave the map upward.
            if (rider.getTop() < 0) {
                levelFailed();
            } else if(rider.getBody().getPosition().y > levelHeight / WORLD_SCALE
                    && rider.getBody().getLinearVelocity().y > 0) {

                player.setVY(0);
                rider.setVY(0);
            }

            // For example a delta of 0.016 adds 1.6 hundredths.
            time100 += delta * 100;

            // Post-decrement: counting from 15 down to -1 gives a refresh every 16 updates.
            if(skipTime-- < 0){
                skipTime = 15;
                updateTimeLabel();
            }
        }

        if(failedOnNextFrame){
            failedOnNextFrame = false;
            levelFailed2();
        }

        if(state != BUILD && state != PAUSE) {
            // Physics always advances a fixed 1/60 s per update, whatever the frame delta.
            updateWorld(0.0167f);
            zoomCamera(delta);
            moveCamera(delta);

            optimizeDisplay();
        }
    }

    /**
     * Sets the culling area to twice the visible size, centred on the camera; a viewport of 800 ×
     * 480 at zoom 1.4 gives 2240 × 1344.
     */
    private void optimizeDisplay() {
        Rectangle cull = stage.getRoot().getCullingArea();
        if(cull == null) cull = new Rectangle();
        float w = camera.viewportWidth * camera.zoom*2;
        float h = camera.viewportHeight * camera.zoom*2;

        cull.x = camera.position.x - w/2;
        cull.y = camera.position.y - h/2;
        cull.width = w;
        cull.height = h;
        stage.getRoot().setCullingArea(cull);
    }

    /**
     * Follows the bike centre while playing, and in every running state clamps the camera so the
     * view stays inside the level.
     */
    private void moveCamera(float delta) {

        if(state == PLAY ){
            camera.position.x = player.getX() + player.getWidth()/2;
            camera.position.y = player.getY() + player.getHeight()/2 ;

        }

        float w  = (camera.viewportWidth/2) * camera.zoom;
        float h  = (camera.viewportHeight /2) * camera.zoom;

        if(camera.position.x - w < 0) camera.position.x = w;
        else if(camera.position.x + w > levelWidth) camera.position.x =levelWidth - w;

        if(camera.position.y - h < 0) camera.position.y = h;
        else if(camera.position.y + h > levelHeight) camera.position.y =levelHeight - h;

        if(state == PLAY){
           // Squared speed times WORLD_SCALE picks the zoom. A speed of 10 units/s gives 3000 and
           // zoom 1.4; the thresholds correspond to about 8.2 and 16.3 units/s.
           float v = player.getBody().getLinearVelocity().len2() * WORLD_SCALE;
            if(v < 2000) camZoom = 1f;
            else if(v<8000) camZoom = 1.4f;
            else camZoom = 1.8f;
        }
    }

    /**
     * Each update closes a delta fraction of the gap, about 1.7% per frame at 60 fps, so zoom
     * changes ease in.
     */
    private void zoomCamera(float delta) {
        float dz = camZoom - camera.zoom;
        camera.zoom += dz*delta;
    }

    /**
     * Copies position (times WORLD_SCALE) and angle (radians to degrees) onto each body's actor,
     * skipping bodies without user data or marked noMoving.
     */
    private void updateWorld(float delta) {
        world.step(delta, 6, 2);

        for (int i = 0; i < bodies.size; i++) {
            Body body = bodies.get(i);
            UserData userData = (UserData) body.getUserData();


           if(userData==null || userData.noMoving) continue;
           if(userData.actor != null) {
               Actor actor = userData.actor;
               actor.setPosition(body.getPosition().x * WORLD_SCALE, body.getPosition().y * WORLD_SCALE);
               actor.setRotation(body.getAngle() * 180 / 3.14f);
           }

        }
    }


    /**
     * Called after every named map object; it does nothing until the player object has created the
     * bike.
     */
    private void pullPlayer() {

        if(player != null) {
            addChild(player);
            addChild(rider);
        }
    }

    /**
     * Acts only when no bike exists. The rider is placed 12 px left and 28 px above the bike, and
     * the two joint references are kept so levelFailed2 can destroy them.
     */
    private void createBike(float x, float y){
        if(player == null){
            player = new Player(world);
            player.setPosition(x, y);
            player.create();
            addChild(player);
            rider = new Rider(world);
            rider.setPosition(x - 12, 28+ y);
            rider.create();
            addChild(rider);



            Vector2 anchor = new Vector2(player.getBody().getPosition());

            anchor.x += 0.602f;
            anchor.y += 0.9316667f;


            // The hand slides along an axis rotated -62 degrees, limited to 0..0.4, with a motor
            // pushing toward the lower limit at up to 150 force.
            PrismaticJointDef handJointDef = new PrismaticJointDef();
            handJointDef.collideConnected = false;
            Vector2 axis = new Vector2(1,0);
            axis.rotate(-62);


            anchor.set(rider.getHand().getPosition());
            handJointDef.initialize(player.getBody(), rider.getHand(),  anchor, axis);
            handJointDef.enableLimit = true;
            handJointDef.upperTranslation = 0.4f;
            handJointDef.lowerTranslation = 0;
            handJointDef.maxMotorForce = 150;
            handJointDef.motorSpeed = -0.5f;
            handJointDef.enableMotor = true;

            riderArmJoint = (PrismaticJoint) world.createJoint(handJointDef);


            // The foot pivots on the chassis at a fixed offset below and behind the chassis
            // centre.
            anchor = new Vector2(player.getBody().getPosition());
            anchor.x +=-0.43f;
            anchor.y += -1.0033333f;


            riderLegJoint = createRevoluteJoint(player.getBody(),rider.getFoot(),anchor);

        }
    }

    private RevoluteJoint createRevoluteJoint(Body a, Body b, Vector2 anchor){
        RevoluteJointDef def = new RevoluteJointDef();
        def.initialize(a,b,anchor);
        return (RevoluteJoint) world.createJoint(def);
    }

    /**
     * Options for a level; useInstruction shows the instruction overlay shortly after the level
     * starts.
     */
    public static class Config{
        public boolean useInstruction = false;
    }
}

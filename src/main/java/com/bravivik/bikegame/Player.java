/*
 * Builds and drives a physics motorbike. Its parts are a chassis body traced from an image
 * outline, a front damper that slides on a motorised prismatic joint, a rear swing arm on a
 * limited motorised revolute joint, and two wheels pinned to those dampers. The constructor makes
 * the image actors, and setParent slots them into the parent group's draw order. create must run
 * only after the actor has its position, because it reads getX/getY to place every body. After
 * that, moveForward, brake/unbrake and the lean methods push the bodies, and dispose destroys them
 * and removes the part images.
 */
package com.bravivik.bikegame;

import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.melvevio.douglasPeucker.DouglasPeucker;

public class Player extends ImageBody {

    private Body body;
    private Body frontWheel;
    private Body backWheel;
    private Body frontDamper;
    private Body backDamper;
    private World world;
    private ImageBody frontWheelImg;
    private ImageBody backWheelImg;
    private ImageBody frontDamperImg;
    private ImageBody backDamperImg;
    /**
     * Multiplies the pixel sizes and offsets used in create before they are divided by
     * Level.WORLD_SCALE, e.g. a 50-pixel wheel radius becomes 21.5.
     */
    private float scale = 0.43f;
    /**
     * Cap on the rear wheel's spin in moveForward: drive torque stops once the angular velocity
     * reaches -50 rad/s.
     */
    private float maxAngSpeed = 50f;
    private ImageBody bodyImg;
 
    
    public Player(World world) {
        super(BikeGame.getRegion("bike_body"));
        setOffset(1,-2);
        this.world = world;
        
        frontWheelImg = new ImageBody(BikeGame.getRegion("bike_wheel"));        
        backWheelImg = new ImageBody(BikeGame.getRegion("bike_wheel"));        
        backDamperImg = new ImageBody(BikeGame.getRegion("bike_back_damper"));        
        frontDamperImg = new ImageBody(BikeGame.getRegion("bike_front_damper"));        
        
        BikeGame.media.playMusic("engine_low.ogg");
    }

    public Body getBody(){
        return body;
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        if(parent != null){
            // addActorBefore puts the second actor just below the first in draw order, so both
            // dampers are drawn behind the chassis and each wheel behind its damper.
            parent.addActorBefore(this, backDamperImg);
            parent.addActorBefore(this,frontDamperImg);
            parent.addActorBefore(frontDamperImg, frontWheelImg);
            parent.addActorBefore(backDamperImg,backWheelImg);
        }
    }
    

    public void create(){
        float x = getX();
        float y = getY();

        Helper.Option opt = new Helper.Option();
        opt.maskBits = 65295;

        /* create body **/

        /** build outline **/
        float[] vertices = Helper.traceOutline("bike_body_model",10);
        Vector2 centroid = Helper.calculateCentroid(vertices);
        // Shifts the traced outline so its centroid sits at the origin, making the body's position
        // the chassis centre before simplification and scaling.
        for (int i =0;i<vertices.length;i+=2){
            vertices[i] -= centroid.x;
            vertices[i+1] -= centroid.y;
            
        }
        // Douglas-Peucker simplification with tolerance 8 cuts the vertex count before
        // triangulation.
        vertices = DouglasPeucker.simplify(vertices, 8);
        Helper.scaleToWorld(vertices);

        Array<Polygon> triangles = Helper.getTriangles(new Polygon(vertices));

        body = Helper.createBodyFromTriangles(world,triangles,opt);
        // The actor's pixel position becomes the body's world position; every later part is placed
        // relative to this, so it must be set first.
        body.setTransform(x/Level.WORLD_SCALE, y/Level.WORLD_SCALE, 0);
        body.setUserData(new UserData(this));

        /* create damper 1 **/

        Rectangle rect = new Rectangle(0,0,125,9);

        // The front damper is 125 by 9 pixels before scaling, i.e. 53.75 by 3.87 after.
        rect.setSize(rect.width*scale,rect.height*scale);

        frontDamper = Helper.addRectangleBody(world, rect, false,opt);
        frontDamper.setTransform(body.getPosition().x + 104*scale/Level.WORLD_SCALE,body.getPosition().y - 30*scale/Level.WORLD_SCALE,-1.0815556f);
        frontDamper.setUserData(new UserData(frontDamperImg));

        PrismaticJointDef prismaticJointDef = new PrismaticJointDef();
        prismaticJointDef.collideConnected= false;
        
        Vector2 axis = new Vector2(1,0);
        axis.rotateRad(frontDamper.getAngle());
        Vector2 anchor = frontDamper.getPosition();
        
        // The axis is the damper's own x direction at its placed angle, so the damper slides along
        // its length relative to the chassis.
        prismaticJointDef.initialize(frontDamper, body, anchor, axis);
        prismaticJointDef.enableLimit = true;
        // Travel runs from 0 to 20*scale pixels (8.6) in world units. With motorSpeed -20 and
        // maxMotorForce of twice the body mass times Level.G, the motor keeps pushing toward the
        // lower end, acting as the suspension.
        prismaticJointDef.upperTranslation = 20*scale/Level.WORLD_SCALE;
        prismaticJointDef.lowerTranslation = 0;
        prismaticJointDef.maxMotorForce = 2*body.getMass()*Level.G;
        prismaticJointDef.motorSpeed = -20;
        prismaticJointDef.enableMotor = true;
        world.createJoint(prismaticJointDef);

        /* create wheel 1 **/

        float wheelY = body.getPosition().y - 75*scale/Level.WORLD_SCALE;
        
        frontWheel = Helper.addCircleBody(world,50*scale,opt);
        frontWheel.setTransform(body.getPosition().x + 127*scale/Level.WORLD_SCALE,wheelY,0);
        frontWheel.getFixtureList().get(0).setRestitution(0.8f);
        frontWheel.getFixtureList().get(0).setFriction(1f);

        frontWheel.setUserData(new UserData(frontWheelImg));

        RevoluteJointDef frontWheelJointDef = new RevoluteJointDef();
        // Free revolute joint at the wheel centre: the wheel spins on the damper end with no limit
        // or motor.
        frontWheelJointDef.initialize(frontWheel,frontDamper,frontWheel.getPosition());
        world.createJoint(frontWheelJointDef);


        /* create damper 2 **/

        rect.set(0,0,106,15);
        rect.setSize(rect.width * scale,rect.height * scale);

        backDamper = Helper.addRectangleBody(world,rect,false,opt);
        backDamper.setTransform(body.getPosition().x - 73 * scale/Level.WORLD_SCALE,body.getPosition().y - 60*scale/Level.WORLD_SCALE, 0.24422224f);
        backDamper.setUserData(new UserData(backDamperImg));

        RevoluteJointDef revoluteJointDef = new RevoluteJointDef();
       
        
        anchor = new Vector2(body.getPosition());
        anchor.y -= 50*scale/Level.WORLD_SCALE;
        // The rear swing arm pivots on the chassis 50*scale pixels below its centre. Its angle is
        // held between 0 and 0.3488889 rad, and the motor at -1.4 rad/s with up to 400 torque
        // keeps pressing it toward the lower limit.
        revoluteJointDef.initialize(backDamper,body,anchor);
        revoluteJointDef.enableLimit = true;
        revoluteJointDef.upperAngle = 0.3488889f;
        revoluteJointDef.lowerAngle = 0;
        revoluteJointDef.enableMotor = true;
        revoluteJointDef.motorSpeed = -1.4f;
        revoluteJointDef.maxMotorTorque = 400;
        world.createJoint(revoluteJointDef);

        /* create wheel 2 **/

        backWheel = Helper.addCircleBody(world,50*scale,opt);
        backWheel.setTransform(body.getPosition().x - 115*scale/Level.WORLD_SCALE,wheelY,0);
        backWheel.getFixtureList().get(0).setRestitution(0.8f);
        backWheel.getFixtureList().get(0).setFriction(1f);
        // Only the rear wheel gets angular damping, so it slows slightly when not driven.
        backWheel.setAngularDamping(0.1f);

        backWheel.setUserData(new UserData(backWheelImg));

        RevoluteJointDef backWheelJointDef = new RevoluteJointDef();
        backWheelJointDef.initialize(backWheel,backDamper,backWheel.getPosition());
        world.createJoint(backWheelJointDef);
    }

    public void moveForward(){
        // Torque is applied only while the wheel spins slower than 50 rad/s in the negative drive
        // direction, e.g. at -49 it gets -500, at -51 none.
        if(backWheel.getAngularVelocity() > -maxAngSpeed)
            backWheel.applyTorque(-500,true);
        // The high engine sound is asked to fade in on each call; release fades it back out.
        BikeGame.media.playMusicFadeIn("engine_hi.ogg",true,0.6f,0.2f);
    }
    
    public void release(){
        BikeGame.media.stopMusicFadeout("engine_hi.ogg",0.2f);
    }

    /**
     * Clears the locks set by brake; without this call a wheel stopped by brake stays unable to
     * rotate.
     */
    public void unbrake(){
        backWheel.setFixedRotation(false);
        frontWheel.setFixedRotation(false);
    }

    /**
     * For each wheel above 1 rad/s either way, a torque of -15 times the angular velocity opposes
     * the spin, e.g. -10 rad/s gets +150. Once the speed is within ±1 rad/s, the wheel is locked
     * with setFixedRotation until unbrake.
     */
    public void brake() {

        float lim = 1;
        float mul = 15;

        if (backWheel.getAngularVelocity() < -lim) {
            backWheel.applyTorque(-backWheel.getAngularVelocity()*mul,true);
        } else if (backWheel.getAngularVelocity() > lim) {
            backWheel.applyTorque(-backWheel.getAngularVelocity()*mul,true);
        } else {
            backWheel.setFixedRotation(true);
        }
        if (frontWheel.getAngularVelocity() < -lim) {
            frontWheel.applyTorque(-frontWheel.getAngularVelocity()*mul,true);
        } else if (frontWheel.getAngularVelocity() > lim) {
            frontWheel.applyTorque(-frontWheel.getAngularVelocity()*mul,true);
        } else {
            frontWheel.setFixedRotation(true);
        }
    }

    
    public void leanBack(float r){
        // Positive r gives torque 50*r in Box2D's positive (counterclockwise) direction; leanFront
        // uses the opposite sign.
        body.applyTorque(50*r,true);
    }
    
    public void leanFront(float r){
        body.applyTorque(-50*r,true);
    }
    
    /**
     * Destroying a Box2D body also destroys the joints attached to it, so the four joints from
     * create go with these bodies; this actor itself is not removed here.
     */
    public void dispose() {
        world.destroyBody(body);
        world.destroyBody(backWheel);
        world.destroyBody(frontWheel);
        world.destroyBody(frontDamper);
        world.destroyBody(backDamper);
        
        frontDamperImg.remove();
        backDamperImg.remove();
        frontWheelImg.remove();
        backWheelImg.remove();
    }

    public void setVY(float v) {
        // Zeroes the vertical velocity of all five bodies while keeping each one's horizontal
        // velocity.
        body.setLinearVelocity(body.getLinearVelocity().x,0);
        backWheel.setLinearVelocity(backWheel.getLinearVelocity().x,0);
        frontWheel.setLinearVelocity(frontWheel.getLinearVelocity().x,0);
        frontDamper.setLinearVelocity(frontDamper.getLinearVelocity().x,0);
        backDamper.setLinearVelocity(backDamper.getLinearVelocity().x,0);
    }
}

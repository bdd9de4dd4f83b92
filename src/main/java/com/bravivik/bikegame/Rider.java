/*
 * Builds a jointed ragdoll rider: a torso plus head, two-part arm, hand and two-part leg, each a
 * scaled rectangle body joined by revolute joints whose limits are given in degrees. As with the
 * bike, create must run after the actor is positioned, since it places every part from getX/getY.
 * Each frame act drives the leg motors back to a rest pose unless leanFront or leanBack is active;
 * those push the torso top and slacken the legs, and unlean restores the motors. fall slackens the
 * motored joints and changes the torso's collision filter, and dispose removes the images and
 * bodies.
 */
package com.bravivik.bikegame;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Group;

public class Rider extends ImageBody {

    private Body body;
    private Body lowerLeg;
    private Body upperArm;
    private Body lowerArm;
    private Body hand;
    private Body head;
    private Body upperLeg;
    private World world;
    private ImageBody headImg;
    private ImageBody upperArmImg;
    private ImageBody lowerArmImg;
    private ImageBody upperLegImg;
    private ImageBody lowerLegImg;
    private float scale = 0.43f;
    private RevoluteJoint upperLegJoint;
    private RevoluteJoint lowerLegJoint;
    private RevoluteJoint headJoint;
    /**
     * Reused vectors for lean, so no new Vector2 is made per call.
     */
    private Vector2 leanForce = new Vector2();
    private Vector2 leanPoint = new Vector2();
    /**
     * Set by leanFront/leanBack and cleared by unlean; while either is true, act leaves the leg
     * motors alone.
     */
    private boolean leaningFront;
    private boolean leaningBack;
    private RevoluteJoint lowerArmJoint;

    
    public Rider(World world) {
        super(BikeGame.getRegion("rider_body"));
        this.world = world;

        headImg = new ImageBody(BikeGame.getRegion("rider_head"));
        upperArmImg = new ImageBody(BikeGame.getRegion("rider_upper_arm"));
        lowerArmImg = new ImageBody(BikeGame.getRegion("rider_lower_arm"));
        upperLegImg = new ImageBody(BikeGame.getRegion("rider_upper_leg"));
        lowerLegImg = new ImageBody(BikeGame.getRegion("rider_lower_leg"));

        lowerLegImg.setOffset(-6,0);
    }

    public Body getBody(){
        return body;
    }

    public Body getHand() {
        return hand;
    }
    
    public Body getFoot(){
        return lowerLeg;
    }


    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        if(parent != null){
            // The head is drawn behind the torso, while the arms and legs go in front of it, each
            // lower segment above its upper one.
            parent.addActorBefore(this,headImg);
            parent.addActorAfter(this,upperArmImg);
            parent.addActorAfter(upperArmImg,lowerArmImg);
            parent.addActorAfter(this,upperLegImg);
            parent.addActorAfter(upperLegImg,lowerLegImg);
        }
    }

    public void create() {
        float x = getX();
        float y = getY();

        Helper.Option opt = new Helper.Option();
        opt.categoryBits =0x0010;
        opt.maskBits = 65295;
        opt.density = 0.8f;

        /* create body **/
        Vector2 anchor = new Vector2();

        Rectangle rect = new Rectangle(0,0,32,90);
        rect.setSize(rect.width*scale,rect.height*scale);
        // The torso is made without opt, so its density is set on its fixture afterwards;
        // resetMassData is needed because a changed fixture density does not update the body's
        // mass by itself.
        body = Helper.addRectangleBody(world, rect, false);
        body.getFixtureList().get(0).setDensity(opt.density);
        body.resetMassData();
        body.setTransform(x/Level.WORLD_SCALE,y/Level.WORLD_SCALE,-0.20933333f);
        body.setUserData(new UserData(this,Level.RIDER));

        /* create head **/
        Rectangle headRect = new Rectangle(0,0,40,40);
        headRect.setSize(headRect.width*scale,headRect.height*scale);
        head = Helper.addRectangleBody(world, headRect, false,opt);
        head.setTransform((x+15*scale)/Level.WORLD_SCALE,(y+70*scale)/Level.WORLD_SCALE,0);
        head.setUserData(new UserData(headImg,Level.RIDER));
        /*joint */
        anchor.set(body.getPosition());
        anchor.x += 7*scale/Level.WORLD_SCALE;
        anchor.y += 46*scale/Level.WORLD_SCALE;
        // The neck is limited to -37°..22°, and its motor at -3 rad/s with up to 15 torque holds
        // the head toward the lower limit.
        headJoint = createJoint(body, head, anchor, -37, 22);
        headJoint.enableMotor(true);
        headJoint.setMotorSpeed(-3f);
        headJoint.setMaxMotorTorque(15);


        /* create upper arm **/
        Rectangle rectArmUpper = new Rectangle(0,0,55,8);
        rectArmUpper.setSize(rectArmUpper.width *scale,rectArmUpper.height*scale);
        upperArm = Helper.addRectangleBody(world,rectArmUpper,false,opt);
        upperArm.setTransform((x+ 15*scale)/Level.WORLD_SCALE,(y + 14*scale)/Level.WORLD_SCALE,-1.0466667f);
        upperArm.setUserData(new UserData(upperArmImg));
        /*joint */
        anchor.set(body.getPosition());
        anchor.x += 1*scale/Level.WORLD_SCALE;
        anchor.y += 30*scale/Level.WORLD_SCALE;
        // The shoulder is limited to -78°..128° with no motor, so the arm swings freely within
        // that range.
        createJoint(body, upperArm, anchor, -78, 128);

        /* create lower arm **/
        Rectangle rectArmLower = new Rectangle(0, 0, 35, 6);
        rectArmLower.setSize(rectArmLower.width * scale, rectArmLower.height * scale);
        lowerArm = Helper.addRectangleBody(world, rectArmLower, false,opt);
        lowerArm.setTransform((x + 56*scale)/Level.WORLD_SCALE, (y + 2*scale)/Level.WORLD_SCALE, 0.24422224f);
        lowerArm.setUserData(new UserData(lowerArmImg));
        /*joint */
        anchor.set(upperArm.getPosition());
        anchor.x += 13*scale/Level.WORLD_SCALE;
        anchor.y -= 15*scale/Level.WORLD_SCALE;
        // Elbow limited to -64°..55°; the joint is kept in a field so fall can reach it.
        lowerArmJoint = createJoint(upperArm, lowerArm, anchor, -64, 55);


        /* create hand  **/
        Rectangle rectHand= new Rectangle(0, 0, 8, 8);
        rectHand.setSize(rectHand.width *scale, rectHand.height *scale);
        hand = Helper.addRectangleBody(world, rectHand, false,opt);
        hand.setTransform((x + 77*scale)/Level.WORLD_SCALE, (y + 5*scale)/Level.WORLD_SCALE, 0.48844448f);
        /*joint */
        anchor.set(hand.getPosition());
        // Both angles are 0, so createJoint sets no limit and the hand turns freely at its centre;
        // the hand body gets no user data.
        createJoint(lowerArm, hand, anchor);

        /* create upper leg **/
        Rectangle rectLegUpper = new Rectangle(0, 0, 10, 65);
        rectLegUpper.setSize(rectLegUpper.width * scale, rectLegUpper.height * scale);
        upperLeg = Helper.addRectangleBody(world, rectLegUpper, false,opt);
        upperLeg.setTransform((x + 21*scale)/Level.WORLD_SCALE, (y -55*scale)/Level.WORLD_SCALE,1.2211112f);
        upperLeg.setUserData(new UserData(upperLegImg));
        /* joint */
        anchor.set(body.getPosition());
        anchor.x -= 6*scale/Level.WORLD_SCALE;
        anchor.y -= 43*scale/Level.WORLD_SCALE;
        // Hip limited to -66°..0°; its motor speed is set every frame by act.
        upperLegJoint = createJoint(body, upperLeg, anchor, -66, 0);
        upperLegJoint.enableMotor(true);
        upperLegJoint.setMaxMotorTorque(10);

        /* create lower leg **/
        Rectangle rectLegLower = new Rectangle(0,0,10,70);
        rectLegLower.setSize(rectLegLower.width*scale,rectLegLower.height*scale);
        lowerLeg = Helper.addRectangleBody(world, rectLegLower, false,opt);
        lowerLeg.setTransform((x + 24*scale)/Level.WORLD_SCALE,(y - 85* scale)/Level.WORLD_SCALE, -0.87222224f);
        lowerLeg.setUserData(new UserData(lowerLegImg));
        /*joint */
        anchor.set(upperLeg.getPosition());
        anchor.x += 30*scale/Level.WORLD_SCALE;
        anchor.y -= 14*scale/Level.WORLD_SCALE;
        // Knee limited to -34°..106°; its motor speed is likewise set in act.
        lowerLegJoint = createJoint(upperLeg, lowerLeg, anchor, -34, 106);
        lowerLegJoint.enableMotor(true);
        lowerLegJoint.setMaxMotorTorque(10);
       
    }

    /**
     * Disabling the motors leaves the hip, knee and neck limp. The filter keeps category 0x0010
     * but masks out bits 0x0010 to 0x0080, so the torso's first fixture stops colliding with
     * fixtures in those categories.
     */
    public void fall(){
        
        upperLegJoint.enableMotor(false);
        headJoint.enableMotor(false);
        lowerLegJoint.enableMotor(false);
        lowerArmJoint.enableMotor(false);
        
        Filter filter = new Filter();
        filter.categoryBits = 0x0010;
        filter.maskBits = -1 ^0x00F0;
        
        body.getFixtureList().get(0).setFilterData(filter);
    }

    private RevoluteJoint createJoint(Body bodyA, Body bodyB, Vector2 anchor) {
        return createJoint(bodyA, bodyB, anchor, 0, 0);

    }

    /**
     * Angles arrive in degrees and are converted with π taken as 3.14, e.g. 22° gives 0.3838 rad.
     * Passing 0 for both means no limit, so a fixed 0..0 lock cannot be requested this way.
     */
    private RevoluteJoint createJoint(Body bodyA, Body bodyB, Vector2 anchor, float lowerAngle, float upperAngle) {

        boolean useLimit = true;

        if (lowerAngle == 0 && upperAngle == 0) {
            useLimit = false;
        }

        RevoluteJointDef revoluteJointDef = new RevoluteJointDef();
        revoluteJointDef.initialize(bodyA, bodyB, anchor);
        // Bodies joined here do not collide with each other.
        revoluteJointDef.collideConnected = false;

        if (useLimit) {
            revoluteJointDef.enableLimit = true;
            revoluteJointDef.upperAngle = upperAngle * 3.14f / 180;
            revoluteJointDef.lowerAngle = lowerAngle * 3.14f / 180;
        }

        return (RevoluteJoint) world.createJoint(revoluteJointDef);
    }


    @Override
    public void act(float delta) {
        super.act(delta);

        if (!this.leaningFront && !this.leaningBack) {
            // The hip motor speed is 8 times the gap to its upper limit, e.g. 0 - (-0.5) = 0.5
            // gives 4 rad/s toward the limit. Under 0.1744 rad the speed drops to 0, and the motor
            // then holds with up to 10 torque.
            float f = upperLegJoint.getUpperLimit() - upperLegJoint.getJointAngle();
            if (f < 0.17444445f) {
                f = 0;
            }
            upperLegJoint.setMotorSpeed(8 * f);
            
            // The knee is pulled toward its lower limit at -6 times its distance from it, e.g. a
            // limit of -34° (-0.593 rad) and an angle of 0 give -3.56 rad/s; a negative distance
            // is clamped to 0.
            f = lowerLegJoint.getJointAngle() - lowerLegJoint.getLowerLimit();
            
            if (f < 0) {
                f = 0;
            }
            lowerLegJoint.setMotorSpeed(-6 * f);
            
        }
        
    }

    /**
     * Marks the lean so act stops steering the legs, then applies one push; each call pushes once.
     */
    public void leanBack() {
        leaningBack = true;
        leaningFront = false;
        lean(-4);
    }

    public void leanFront() {
        leaningFront = true;
        leaningBack = false;
        lean(4);
    }

    /**
     * The legs go loose and a push of 4 N (about half the torso's weight) at the top of the torso,
     * square to it, leans it back (negative) or forward; the hands on the bar stop the lean.
     */
    private void lean(float push) {
        upperLegJoint.enableMotor(false);
        lowerLegJoint.enableMotor(false);
        // The push acts at a point 45*scale pixels up the torso's local y axis, turned into world
        // coordinates.
        leanPoint.set(body.getWorldPoint(leanPoint.set(0, 45 * scale / Level.WORLD_SCALE)));
        // rotateRad by the body angle turns the local x direction into world space; the sign of
        // push picks the side.
        leanForce.set(push, 0).rotateRad(body.getAngle());
        body.applyForce(leanForce, leanPoint, true);
    }
    
    public void unlean(){
        // Does nothing unless a lean is active, so it will not re-enable leg motors that fall
        // turned off while no lean was in effect.
        if (this.leaningBack || leaningFront) {
            this.leaningBack = false;
            this.leaningFront = false;
            lowerLegJoint.enableMotor(true);
            upperLegJoint.enableMotor(true);
        }
       
    }



    /**
     * Removes the five part images and destroys all seven bodies, whose joints go with them; the
     * rider actor itself is not removed.
     */
    public void dispose() {
        
        headImg.remove();
        upperArmImg.remove();
        lowerArmImg.remove();
        upperLegImg.remove();
        lowerLegImg.remove();

        world.destroyBody(lowerLeg);
        world.destroyBody(body);
        world.destroyBody(hand);
        world.destroyBody(head);
        world.destroyBody(upperArm);
        world.destroyBody(lowerArm);
        world.destroyBody(upperLeg);
    }

    public void setVY(float v) {
        // Zeroes the vertical velocity of each of the seven bodies, keeping its horizontal
        // velocity.
        body.setLinearVelocity(body.getLinearVelocity().x,0);
        lowerLeg.setLinearVelocity(lowerLeg.getLinearVelocity().x,0);
        upperArm.setLinearVelocity(upperArm.getLinearVelocity().x,0);
        lowerArm.setLinearVelocity(lowerArm.getLinearVelocity().x,0);
        upperLeg.setLinearVelocity(upperLeg.getLinearVelocity().x,0);
        hand.setLinearVelocity(hand.getLinearVelocity().x,0);
        head.setLinearVelocity(head.getLinearVelocity().x,0);
    }
}

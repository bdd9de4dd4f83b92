/*
 * Reads a Spriter .scml file once, in the constructor, into image records and named animations,
 * then plays one animation at a time. playAnimation must be called before drawClip, which needs a
 * current animation. drawClip advances the clock and draws each object of the current mainline
 * key, tweened between its timeline key and the next. Time is counted in milliseconds (delta times
 * 1000), against the file's own key times and lengths.
 */
package com.melvevio.games.spriter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;

/**
 * Plays the animations of the first entity of a Spriter .scml file: objects only (no bones),
 * linear tweens. Each file's image is the atlas region named as the file without folders and
 * extension.
 */
public class SpriterClip {

    /**
     * Keyed "folderId/fileId", the form in which read looks up each key's object.
     */
    private ObjectMap<String, Image> images = new ObjectMap<String, Image>();
    private ObjectMap<String, Animation> animations = new ObjectMap<String, Animation>();
    private Animation animation;
    /**
     * Milliseconds into the current animation.
     */
    private float time;
    private float x;
    private float y;
    /**
     * Scratch copy of the batch colour, restored after each drawClip.
     */
    private Color color = new Color();

    public SpriterClip(String scmlPath, TextureAtlas atlas) {
        Element root = new XmlReader().parse(Gdx.files.internal(scmlPath));
        for (Element folder : root.getChildrenByName("folder")) {
            for (Element file : folder.getChildrenByName("file")) {
                String name = file.get("name");
                // Strips folders, then the extension: "parts/wheel.png" becomes "wheel"; a name
                // whose only dot is at the start keeps it.
                name = name.substring(name.lastIndexOf('/') + 1);
                if (name.lastIndexOf('.') > 0) name = name.substring(0, name.lastIndexOf('.'));
                Image image = new Image();
                image.region = atlas.findRegion(name);
                // Without width or height in the file, the region's pixel size is used.
                image.width = file.getFloatAttribute("width", image.region.getRegionWidth());
                image.height = file.getFloatAttribute("height", image.region.getRegionHeight());
                image.pivotX = file.getFloatAttribute("pivot_x", 0);
                // Pivots are fractions of width and height from the lower left, so these defaults
                // put it at the left edge and the top.
                image.pivotY = file.getFloatAttribute("pivot_y", 1);
                images.put(folder.get("id") + "/" + file.get("id"), image);
            }
        }
        for (Element element : root.getChildByName("entity").getChildrenByName("animation")) {
            Animation anim = new Animation();
            anim.length = element.getFloatAttribute("length", 0);
            anim.looping = !"false".equals(element.getAttribute("looping", "true"));
            // Each mainline key becomes one entry of mainTimes and mainKeys, kept parallel in file
            // order; drawClip assumes ascending times.
            for (Element key : element.getChildByName("mainline").getChildrenByName("key")) {
                Array<Element> refs = new Array<Element>(key.getChildrenByName("object_ref"));
                // Ascending z_index, so lower objects are drawn first and higher ones end up on
                // top.
                refs.sort((a, b) -> a.getIntAttribute("z_index", 0) - b.getIntAttribute("z_index", 0));
                // Flattened pairs: timeline index, then key index within that timeline.
                int[] main = new int[refs.size * 2];
                for (int i = 0; i < refs.size; i++) {
                    main[i * 2] = refs.get(i).getIntAttribute("timeline");
                    main[i * 2 + 1] = refs.get(i).getIntAttribute("key");
                }
                anim.mainTimes.add(key.getFloatAttribute("time", 0));
                anim.mainKeys.add(main);
            }
            for (Element timeline : element.getChildrenByName("timeline")) {
                Array<Key> keys = new Array<Key>();
                // A ref's key number is used as the index into this list, so key ids are taken as
                // their position in file order.
                for (Element key : timeline.getChildrenByName("key")) keys.add(read(key));
                anim.timelines.add(keys);
            }
            animations.put(element.get("name"), anim);
        }
    }

    /** Starts the named animation from its beginning. */
    public void playAnimation(String name) {
        // The name must be one read from the file: ObjectMap.get gives null otherwise.
        animation = animations.get(name);
        time = 0;
    }

    /** Places the clip's origin (Spriter's 0,0). */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Advances the animation by delta seconds and draws it; scale multiplies the whole clip about
     * its origin (1 draws it as authored).
     */
    public void drawClip(Batch batch, float delta, float scale) {
        Animation anim = animation;
        time += delta * 1000;
        // Past the end, a looping clip wraps (length 1000, time 1030 gives 30); a non-looping or
        // zero-length one holds at its length.
        if (time > anim.length) time = anim.looping && anim.length > 0 ? time % anim.length : anim.length;

        // m ends as the last mainline key at or before time, or 0 if time precedes the second key.
        int m = 0;
        while (m + 1 < anim.mainKeys.size && anim.mainTimes.get(m + 1) <= time) m++;
        int[] refs = anim.mainKeys.get(m);

        color.set(batch.getColor());
        for (int r = 0; r < refs.length; r += 2) {
            Array<Key> keys = anim.timelines.get(refs[r]);
            int k = refs[r + 1];
            Key a = keys.get(k);
            Key b = a;
            float end = a.time;
            // b is the following key; for a looping clip its last key tweens towards the first,
            // shifted by the length; otherwise b stays a and f is 0.
            if (k + 1 < keys.size) {
                b = keys.get(k + 1);
                end = b.time;
            } else if (anim.looping) {
                b = keys.get(0);
                end = anim.length + b.time;
            }
            // With a.time 100, end 300 and time 150, f is 0.25.
            float f = end > a.time ? Math.min(1, Math.max(0, (time - a.time) / (end - a.time))) : 0;

            // spin 1 turns counter-clockwise, -1 clockwise, 0 not at all; without it, the short way.
            float turn = b.angle - a.angle;
            // Short way: from 350 to 10, turn is -340, and (-340 + 540) % 360 - 180 gives 20.
            if (a.spin == 0) turn = 0;
            else if (a.spin == 1 && turn < 0) turn += 360;
            else if (a.spin == -1 && turn > 0) turn -= 360;
            else if (a.spin == 2) turn = ((turn % 360) + 540) % 360 - 180;

            Image image = a.image;
            // The pivot, in pixels, is both the offset from the object's position and the origin
            // of rotation and scale.
            float px = (a.pivotX + (b.pivotX - a.pivotX) * f) * image.width;
            float py = (a.pivotY + (b.pivotY - a.pivotY) * f) * image.height;
            // Key alpha multiplies the batch's own alpha.
            batch.setColor(color.r, color.g, color.b, color.a * (a.alpha + (b.alpha - a.alpha) * f));
            // Positions are scaled about the clip origin; scale also multiplies each key's own
            // scale.
            batch.draw(image.region, x + (a.x + (b.x - a.x) * f) * scale - px,
                    y + (a.y + (b.y - a.y) * f) * scale - py, px, py, image.width, image.height,
                    (a.scaleX + (b.scaleX - a.scaleX) * f) * scale,
                    (a.scaleY + (b.scaleY - a.scaleY) * f) * scale, a.angle + turn * f);
        }
        batch.setColor(color);
    }

    /** Reads a timeline key and its object; a missing pivot is the file's. */
    private Key read(Element key) {
        Element object = key.getChildByName("object");
        Key k = new Key();
        // Images are all read before animations, so this lookup sees every file.
        k.image = images.get(object.get("folder") + "/" + object.get("file"));
        k.time = key.getFloatAttribute("time", 0);
        // A missing spin is stored as 2, which drawClip treats as the short way round.
        k.spin = key.getIntAttribute("spin", 2);
        k.x = object.getFloatAttribute("x", 0);
        k.y = object.getFloatAttribute("y", 0);
        k.angle = object.getFloatAttribute("angle", 0);
        k.scaleX = object.getFloatAttribute("scale_x", 1);
        k.scaleY = object.getFloatAttribute("scale_y", 1);
        k.pivotX = object.getFloatAttribute("pivot_x", k.image.pivotX);
        k.pivotY = object.getFloatAttribute("pivot_y", k.image.pivotY);
        k.alpha = object.getFloatAttribute("a", 1);
        return k;
    }

    /**
     * One file's region, size in pixels and default pivot.
     */
    private static class Image {
        TextureRegion region;
        float width, height, pivotX, pivotY;
    }

    /**
     * One timeline key; spin tells drawClip how to turn towards the next key.
     */
    private static class Key {
        Image image;
        float time, x, y, angle, scaleX, scaleY, pivotX, pivotY, alpha;
        int spin;
    }

    /**
     * timelines is indexed by the timeline numbers that mainKeys holds.
     */
    private static class Animation {
        float length;
        boolean looping;
        FloatArray mainTimes = new FloatArray();
        Array<int[]> mainKeys = new Array<int[]>();
        Array<Array<Key>> timelines = new Array<Array<Key>>();
    }
}

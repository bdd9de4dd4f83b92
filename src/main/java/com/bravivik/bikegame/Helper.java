/*
 * Builds Box2D bodies from pixel-space rectangles and circles and from triangle lists, and turns
 * an atlas region's opaque pixels into an outline. Outline vertices from traceOutline can be
 * wrapped in a Polygon, divided by Level.WORLD_SCALE with scaleToWorld, split by getTriangles and
 * handed to addPolygonLand or createBodyFromTriangles. The rectangle and circle helpers scale
 * their own pixel sizes, while the triangle helpers use vertices as given. Each helper frees its
 * temporary shape once the fixture exists, and Option carries the filter bits and density.
 */
package com.bravivik.bikegame;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ShortArray;
import com.melvevio.marchingSquare.MarchingSquare;

public class Helper 
{
	/**
	 * Scratch rectangle shared by both rectangle builders; each call overwrites it, so it holds
	 * data only within one call.
	 */
	private static Rectangle tmpRect = new Rectangle();
	
	public static Body addRectangleBody(World world,Rectangle rect,boolean staticBody)
	{
		return addRectangleBody(world, rect, staticBody, null);
	}
	
	/**
	 * The fixture box is centred on the body origin, so the body is then moved to the rect's
	 * centre, with rect x,y being its lower-left corner; a rect scaled to x=0, y=0, width 4,
	 * height 2 gives half extents 2 and 1 and position (2, 1). A null option uses the Option
	 * defaults.
	 */
	public static Body addRectangleBody(World world,Rectangle rect,boolean staticBody,Option option)
	{
		if (option == null) option = new Option();
		
		tmpRect.set(rect);
		
		tmpRect.x /= Level.WORLD_SCALE;
		tmpRect.y /= Level.WORLD_SCALE;
		tmpRect.width /= Level.WORLD_SCALE;
		tmpRect.height /= Level.WORLD_SCALE;
		
		BodyDef def = new BodyDef();
		if (staticBody)
		{
			def.type = BodyType.StaticBody;
		}
		else
		{
			def.type = BodyType.DynamicBody;
		}
		def.linearDamping = 0;
		
		FixtureDef fDef = new FixtureDef();
		// Casting the default mask 0xFFFF to short gives -1, which still has all 16 filter bits
		// set.
		fDef.filter.categoryBits = (short) option.categoryBits;
		fDef.filter.maskBits = (short) option.maskBits;
		
		PolygonShape shape = new PolygonShape();
		
		shape.setAsBox(tmpRect.width / 2, tmpRect.height / 2);
		
		fDef.shape = shape;
		
		fDef.density = option.density;
		
		Body body = world.createBody(def);
		body.createFixture(fDef);
		
		
		body.setTransform(tmpRect.x + tmpRect.width/2, tmpRect.y + tmpRect.height/2, 0);
		
		// Box2D copies the shape into the fixture, so it can be freed now.
		shape.dispose();
		
		
		return body;
		
	}
	
	/**
	 * rotation is in radians, and exactly 0 goes straight to the unrotated overload. Otherwise the
	 * fixture is an unrotated box around the centroid of getVertices' corners, and the body sits
	 * at that centroid turned by rotation.
	 */
	public static Body addRectangleBody(World world,Rectangle rect,boolean staticBody,Option option,float rotation)
	{
		
		if (rotation != 0)
		{
			if (option == null) option = new Option();
			
			tmpRect.set(rect);
			
			tmpRect.x /= Level.WORLD_SCALE;
			tmpRect.y /= Level.WORLD_SCALE;
			tmpRect.width /= Level.WORLD_SCALE;
			tmpRect.height /= Level.WORLD_SCALE;
			
			float[] vertices = getVertices(tmpRect,rotation);
			Vector2 centroid = calculateCentroid(vertices);
			
			for (int i = 0; i < vertices.length; i+=2)
			{
				vertices[i] -= centroid.x;
				vertices[i+1] -= centroid.y;
			}
			
			BodyDef def = new BodyDef();
			if (staticBody)
			{
				def.type = BodyType.StaticBody;
			}
			else
			{
				def.type = BodyType.DynamicBody;
			}
			def.linearDamping = 0;
			
			FixtureDef fDef = new FixtureDef();
			fDef.filter.categoryBits = (short) option.categoryBits;
			fDef.filter.maskBits = (short) option.maskBits;
			
			PolygonShape shape = new PolygonShape();
			
			shape.set(vertices);
			
			fDef.shape = shape;
			
			fDef.density = option.density;
			
			Body body = world.createBody(def);
			body.createFixture(fDef);
			
			body.setTransform(centroid.x, centroid.y, rotation);
			shape.dispose();

			return body;
		}
		return addRectangleBody(world, rect, staticBody, option);
		
	}
	
	/**
	 * Rotates the corners about the centre by rotation, then turns all but the lower-right one
	 * back by -rotation about its new spot; the two rotations cancel into a shift that moves the
	 * unrotated rect so its lower-right corner lands where the rotation put it. Example: a 2 by 2
	 * rect at (0,0) with rotation pi/2 sends (2,0) to (2,2), giving corners (0,2), (2,2), (2,4),
	 * (0,4).
	 */
	private static float[] getVertices(Rectangle rect,float rotation)
	{
		Vector2[] points = new Vector2[] 
		{ 
				new Vector2(rect.x,rect.y),
				new Vector2(rect.x + rect.width,rect.y),
				new Vector2(rect.x + rect.width,rect.y+ rect.height),
				new Vector2(rect.x ,rect.y + rect.height)
				
		};
		
		Vector2 dp = new Vector2();
		Vector2 ref = new Vector2(rect.x + rect.width/2, rect.y + rect.height/2);
		
		for (Vector2 p : points)
		{
			dp.set(p);
			dp.sub(ref);
			dp.rotateRad(rotation);
			p.set(ref);
			p.add(dp);
		}
		
		ref = points[1];
		
		for (Vector2 p : points)
		{
			if (p == ref) continue;
			dp.set(p);
			dp.sub(ref);
			dp.rotateRad(-rotation);
			p.set(ref);
			p.add(dp);
		}
		
		float[] vertices = new float[8];
		
		for (int i = 0; i < points.length; i++)
		{
			vertices[2*i] = points[i].x;
			vertices[2*i + 1] = points[i].y;
		}
		
		return vertices;
	}
	

	public static Body addCircleBody(World world,float r)
	{
		return addCircleBody(world, r, null);
		
	}
	
	/**
	 * Makes a dynamic circle at the world origin for the caller to place; only the filter bits
	 * come from option, and density is always 1.
	 */
	public static Body addCircleBody(World world,float r,Option option)
	{
		if (option == null) option = new Option();
		
		BodyDef def = new BodyDef();
		def.type = BodyType.DynamicBody;
		def.linearDamping = 0;
		
		FixtureDef fDef = new FixtureDef();
		
		CircleShape shape = new CircleShape();
		shape.setRadius(r / Level.WORLD_SCALE);
		
		fDef.filter.maskBits = (short) option.maskBits;
		fDef.filter.categoryBits = (short) option.categoryBits;
		
		fDef.shape = shape;
		fDef.density = 1;
		
		Body body = world.createBody(def);
		body.createFixture(fDef);
		
		shape.dispose();
		
		return body;
	}
	
	/**
	 * Makes one static body per polygon, with friction 1 and no bounce, in input order; vertices
	 * go to Box2D unchanged, so they must already be in world units.
	 */
	public static Array<Body> addPolygonLand(World world,Array<Polygon> triangles)
	{
		BodyDef def = new BodyDef();
		def.type = BodyType.StaticBody;
		def.linearDamping = 0;
		
		
		Array<Body> bodies = new Array<Body>();
		
		for (Polygon poly : triangles)
		{
			
			FixtureDef fDef = new FixtureDef();
			
			PolygonShape shape = new PolygonShape();
			
			shape.set(poly.getTransformedVertices());
			fDef.shape = shape;
			
			
			fDef.restitution = 0;
			fDef.friction = 1;
			fDef.density = 1;
		
			Body body = world.createBody(def);
			body.createFixture(fDef);
			
			shape.dispose();
			
			bodies.add(body);
			
		}
		
		
		return bodies;
	}
	
	
	
	
	/**
	 * Copies the region out of the atlas texture into its own pixmap, marks each pixel 1 if its
	 * alpha is non-zero and 0 otherwise, and returns the first outline MarchingSquare traces from
	 * that map as flat x,y pairs.
	 */
	public static float[] traceOutline(String regionName,int grid)
	{
		Texture texture = BikeGame.getRegion(regionName).getTexture();
		
		
		
		TextureRegion reg = BikeGame.getRegion(regionName);
		
		int w = reg.getRegionWidth();
		int h = reg.getRegionHeight();
		int x = reg.getRegionX();
		int y = reg.getRegionY();
		
		texture.getTextureData().prepare();
		Pixmap allPixmap = texture.getTextureData().consumePixmap();
		
		
		Pixmap pixmap = new Pixmap(w,h,Pixmap.Format.RGBA8888);
		pixmap.drawPixmap(allPixmap, 0, 0, x, y, w, h);
		allPixmap.dispose();
		
		w = pixmap.getWidth();
		h = pixmap.getHeight();
		
		
		// The map is indexed as [x][y].
		int[][] map = new int[w][h];
		
		for(x=0;x<w;x++) 
		{
			for(y=0;y<h;y++)
			{
				int pixel = pixmap.getPixel(x, y);
	            // In an RGBA8888 pixel the lowest byte is alpha, so only fully transparent pixels
	            // count as empty.
	            if ((pixel&0x000000ff)==0) 
	            {
	            	map[x][y] = 0;
	            }
	            else
	            {
	            	map[x][y] = 1;
	            }
	        }
		}
		
		pixmap.dispose();
		
		MarchingSquare ms = new MarchingSquare(map);
		ms.setGrid(grid);
		ms.invertY();
		
		return ms.traceMap().get(0);
	}
	
	/**
	 * getTransformedVertices returns the polygon's cached array, so this scales it in place and
	 * later calls see the scaled values until a transform change makes the polygon recompute them.
	 */
	public static void scaleToWorld(Polygon poly)
	{
		float[] vertices = poly.getTransformedVertices();
		scaleToWorld(vertices);
	}
	
	public static void scaleToWorld(float[] vertices)
	{
		for (int i = 0; i < vertices.length ; i++)
		{
			vertices[i] /= Level.WORLD_SCALE;
		}
		
	}
	
	//Ear-Clipping based triangulation algorithm 
	
	public static Array<Polygon> getTriangles(Polygon polygon)
	{
		Array<Polygon> trianglesPoly = new Array<Polygon>();
		
		EarClippingTriangulator ear = new EarClippingTriangulator();

		float[] vertices = polygon.getTransformedVertices();
		
		// Each index points at an x,y pair, not at a single float, which is why it indexes the
		// Vector2 list.
		ShortArray triangleIds = ear.computeTriangles(vertices);
		
		Vector2[] list = fromArray(vertices);
		
		int num = triangleIds.size/3;
		
		for (int i = 0; i < num; i++)
		{
			Vector2[] triPoints = new Vector2[3];
			
			for (int j = 0; j < 3; j++)
			{
				triPoints[j] = list[triangleIds.get(i*3 + j)];
			}
			
			Polygon triangle = new Polygon(toArray(triPoints));
			
			// Drops slivers with an area magnitude of 0.001 or less, such as collinear points
			// (0,0), (1,0), (2,0) with area 0.
			if (Math.abs( triangle.area()) > 0.001f) trianglesPoly.add(triangle);
		}
		
		return trianglesPoly;
	}
	
	public static Vector2[] fromArray(float[] vertices)
	{
		int num = vertices.length / 2;
		
		Vector2[] result = new Vector2[num];
		
		for (int i = 0; i < num; i++)
		{
			result[i] = new Vector2(vertices[i*2], vertices[i*2 + 1]);
		}
		
		return result;
	}
	
	public static float[] toArray(Vector2[] points)
	{
		float[] vertices = new float[points.length*2];
		
		for (int i = 0; i < points.length; i++)
		{
			vertices[i*2] = points[i].x;
			vertices[i*2 + 1] = points[i].y;
		}
		
		return vertices;
		
	}
	
	public static Vector2 calculateCentroid(float[] vertices)
	{
		Vector2[] points = fromArray(vertices);
		return calculateCentroid(points); 
	}
	
	/**
	 * Plain average of the points, which matches the area centroid for a rectangle: corners (0,0),
	 * (4,0), (4,2), (0,2) give (2,1). An empty array gives NaN.
	 */
	public static Vector2 calculateCentroid(Vector2[] points)
    {
        float x = 0;
        float y = 0;
        
        int pointCount = points.length;
        for(Vector2 point : points)
        {
            x += point.x;
            y += point.y;
        }
        
        x /= pointCount;
        y /= pointCount;
        
        return new Vector2(x,y);
    }
	
	public static Body createBodyFromTriangles(World world,Array<Polygon> triangles)
	{
		return createBodyFromTriangles(world, triangles,null);
	}
	
	/**
	 * One dynamic body at the world origin gets a fixture per triangle, each with restitution 0.3
	 * and density 1, so the vertices act as body-local world units.
	 */
	public static Body createBodyFromTriangles(World world,Array<Polygon> triangles,Option option)
	{
		if (option == null) option = new Option();
		
		BodyDef def = new BodyDef();
		def.type = BodyType.DynamicBody;
		def.linearDamping = 0;
		
		Body body = world.createBody(def);
		
		
		for (Polygon triangle : triangles)
		{
			FixtureDef fDef = new FixtureDef();
			fDef.filter.categoryBits = (short) option.categoryBits;
			fDef.filter.maskBits = (short) option.maskBits;
			
			PolygonShape shape = new PolygonShape();
			
			shape.set(triangle.getTransformedVertices());
			fDef.shape = shape;
			
			fDef.restitution = 0.3f;
			fDef.density = 1;
		
			
			body.createFixture(fDef);
			
			shape.dispose();
		}
		return body;
	}
	
	public static class Option
	{
		public int categoryBits = 0x0001;
		public int maskBits = 0xFFFF;
		public float density = 1;
	}
	
}

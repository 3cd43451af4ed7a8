/*
 * Represents a sprite in 3D space, with a position, a per-step velocity, an RGBA color, a lifetime
 * and an animation counter into a SpriteData. step() advances the animation by elapsed
 * milliseconds, counts the lifetime down and moves the position. setHitPos projects the position
 * into top-down window coordinates, and the two rectangle tests check touch points against that
 * result.
 */
package jp.co.fenravan.hapideko2d;

import android.graphics.RectF;
import android.opengl.GLU;

import java.util.ConcurrentModificationException;

class Entity2D {
	static float xx = 0, yy = 0;

	public float x, y, z;
	public float vx, vy, vz;

	public float[] screenPos = new float[3];
	public float[] hitPos = new float[3];
	public float[] color = new float[4];
		
	SpriteAnimCounter animCounter = new SpriteAnimCounter();

	public boolean projectionEnable = true;
	public long lifeTimeMs;
	public boolean isLive;
	
	SpriteData spData;
	
	
	Entity2D(){
		setPosition(0,0,0);
		setVelocity(0,0,0);
        setColor(1.0f, 1.0f, 1.0f, 1.0f);
        // Starts with the largest lifetime, so the entity never expires unless setLifeTime or kill
        // is called.
        lifeTimeMs = Long.MAX_VALUE;
        isLive = true;
        bActive = false;
	}

	public Entity2D clone(){
		Entity2D tmp = new Entity2D();
		
		tmp.x = x;
		tmp.y = y;
		tmp.z = z;
		
		tmp.screenPos = screenPos.clone();
		tmp.hitPos = hitPos.clone();
		tmp.color = color.clone();
		tmp.projectionEnable = projectionEnable;
		tmp.lifeTimeMs = lifeTimeMs;
		tmp.isLive = isLive;
		
		tmp.spData = spData;

		// Position, arrays and flags are copied, but the sprite data and the animation counter are
		// shared with the original. Velocity is not copied, so the clone starts with zero
		// velocity.
		tmp.animCounter = animCounter;
		tmp.bActive = bActive;
		
		return tmp;
	}
	
	/**
	 * Resets the animation counter for the new sprite. spData must be set before step, setIndex,
	 * getCurrentFrame or getModelName, because they all use it directly.
	 */
	public void setSpriteData(SpriteData sp){
		spData = sp;
		animCounter.clear();
	}
	public SpriteData getSpriteData(){return spData;}
	
	/**
	 * Velocity is applied once per call, whatever ms is, while the lifetime drops by ms. For
	 * example, a lifetime of 100 with step(60) twice goes to 40 and then -20, which sets isLive to
	 * false; kill() takes effect only at the next step.
	 */
	public void step(int ms){
		spData.updateAnim(animCounter, ms);
		
		lifeTimeMs -= ms;
		if (lifeTimeMs < 0) isLive=false;
		
		x += vx;
		y += vy;
		z += vz;
	}
	
	public void setIndex(int i){
		spData.setIndex(animCounter, i);
	}
	
	public void setLifeTime(long ms){
		lifeTimeMs = ms;
	}
	public void kill(){
		lifeTimeMs = -1;
	}
	
	public void setPosition(float newX, float newY, float newZ){
		x = newX;
		y = newY;
		z = newZ;
	}
	public void setPosition(Vector4 pos){
		x = pos.X();
		y = pos.Y();
		z = pos.Z();
	}
	public void setVelocity(float newVx, float newVy, float newVz){
		vx = newVx;
		vy = newVy;
		vz = newVz;
	}
	public void setColor(float r, float g, float b, float a){
        color[0] = r;
        color[1] = g;
        color[2] = b;
        color[3] = a;
    }
	
	public int[] getCurrentFrame(){
		return spData.getFrame(animCounter.idx);
	}
	
	
    boolean bActive;
    public void setActive(boolean b){ bActive = b;}
    public boolean getActive(){ return bActive; }
    
	void setHitPos(float[] model, float[] proj, int[] view){
		try{
		GLU.gluProject(x,y,z,
				model, 0, 
				proj, 0,
				view, 0,
				hitPos, 0);
		// gluProject measures y from the bottom of the viewport, so it is flipped against the
		// viewport height: with a height of 480, a projected y of 100 becomes 380.
		hitPos[1] = view[3] - hitPos[1];
		}catch(ConcurrentModificationException e){
			e.toString();
		}
	}
	
	/**
	 * The box is centered on the last projected hitPos, so setHitPos must have run for the current
	 * frame.
	 */
	boolean isHitRectInside(float mx, float my, float width, float height){
		RectF r = new RectF(hitPos[0]-width/2, hitPos[1]-height/2,
				hitPos[0]+width/2, hitPos[1]+height/2);
		
		return r.contains(mx, my);
	}

	/**
	 * Uses a fixed box 24 wide and 64 tall, centered on hitPos.
	 */
	boolean isScreenRectInsideSmall(float mx, float my){
		RectF r = new RectF(hitPos[0]-12, hitPos[1]-32,
				hitPos[0]+12, hitPos[1]+32);
		
		return r.contains(mx, my);
	}
	
	
	public String getModelName(){
		return spData.getName();
	}
	
}

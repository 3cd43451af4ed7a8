/*
 * Represents a textured mesh placed in 3D space, drawn through the GL11 buffer objects of its
 * Model with a translation and uniform scale. draw() sets white diffuse and ambient material that
 * all instances share, binds the model's vertex and index buffers and draws indexed triangles.
 * setScreenPos projects the position into top-down window coordinates for the two touch-box tests.
 */
package jp.co.fenravan.hapideko2d;

import android.graphics.RectF;
import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

class Entity3D {
	public float x, y, z;

	public float[] screenPos = new float[3];
	
	Model model;
	
	/**
	 * Uniform scale applied to x, y and z in draw().
	 */
	public float scale = 1.f;//模型の表示サイズ倍率
	
	//マテリアルデータ
	static float[] material_dif = {1.0f,  1.0f,  1.0f, 1.0f};
	static float[] material_amb = {1.0f,  1.0f,  1.0f, 1.0f};
	
	
	Entity3D(){
		bActive = false;
	}

	public Entity3D clone(){
		Entity3D tmp = new Entity3D();
		
		tmp.x = x;
		tmp.y = y;
		tmp.z = z;
		tmp.model = model;
		tmp.bActive = bActive;
		tmp.scale = scale;
		
		return tmp;
	}
	
	/**
	 * Push and pop keep the translation and scale local to this entity. The vertex buffer is read
	 * as interleaved records of 8 floats (32 bytes): position at byte offset 0, normal at 12 and
	 * texture coordinates at 24.
	 */
	public void draw(GL11 gl){
		try{
			
			gl.glPushMatrix();
			gl.glTranslatef(this.x, this.y, this.z);
			gl.glScalef(this.scale,this.scale,this.scale);
			
			gl.glEnable(GL10.GL_TEXTURE_2D);
			
			gl.glFrontFace(GL10.GL_CCW);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			
			gl.glMaterialfv(GL10.GL_FRONT, GL10.GL_DIFFUSE, material_dif, 0);
			gl.glMaterialfv(GL10.GL_FRONT, GL10.GL_AMBIENT, material_amb, 0);
			
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, model.getVtxBuffer());
			gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, model.getIdxBuffer());
			gl.glVertexPointer(3, GL10.GL_FLOAT, 8*4, 0);									//頂点の位置の指定。一つ飛びに指定
			gl.glNormalPointer(GL10.GL_FLOAT, 8*4 , 3*4);									//法線の指定。一つ飛びに指定
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 8*4 , 3*4 + 3*4 );						//テクスチャ参照座標の指定。一つ飛びに指定
			// Indices are 16-bit unsigned, so one model can address at most 65536 vertices.
			gl.glDrawElements(GL10.GL_TRIANGLES, model.getNumIdx() , GL10.GL_UNSIGNED_SHORT, 0);
			
			
						
			gl.glPopMatrix();
		}catch(Exception e){
			HPDLog.e(this.getClass().getName(), "draw error : "+e);
		}
		
	}	
	
    void setScreenPos(float[] model, float[] proj, int[] view){
		GLU.gluProject(x,y,z,
				model, 0, 
				proj, 0,
				view, 0,
				screenPos, 0);
		// Flips y against the viewport height so that screenPos matches top-down touch
		// coordinates.
		screenPos[1] = view[3] - screenPos[1];
	}
	
	/**
	 * The box is 128 wide and extends 128 up from the projected point. For a screenPos of (200,
	 * 300) it covers x 136 to 264 and y 172 to 300.
	 */
	boolean isScreenRectInside(float mx, float my){
		RectF r = new RectF(screenPos[0]-64, screenPos[1]-128,
				screenPos[0]+64, screenPos[1]);
		
		return r.contains(mx, my);
	}

	/**
	 * Same height as isScreenRectInside but only 48 wide, centered on screenPos x.
	 */
	boolean isScreenRectInsideSmall(float mx, float my){
		RectF r = new RectF(screenPos[0]-24, screenPos[1]-128,
				screenPos[0]+24, screenPos[1]);
		
		return r.contains(mx, my);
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
	
	public float getScreenX(){ return screenPos[0]; }
	public float getScreenY(){ return screenPos[1]; }

	
	
	public void setModel(Model m){
		model = m;
	}
	public Model getModel(){ return model; }
	/**
	 * Requires a model to be set, because model is dereferenced directly.
	 */
	public String getModelName(){ return model.getName(); }

	
    boolean bActive;
    public void setActive(boolean b){ bActive = b;}
    public boolean getActive(){ return bActive; }
	
}

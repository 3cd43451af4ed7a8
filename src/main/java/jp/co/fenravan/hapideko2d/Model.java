/*
 * Loads one mesh from three assets that share a base name: a text header of "KEY = VALUE" lines, a
 * vertex file and a 16-bit index file. Open runs the three loaders in that order, because the
 * header's VTXNUM and IDXNUM fix how many bytes the other two read. Each binary file is copied
 * into a direct native-order buffer, and setupBuffer then uploads both buffers into two GL buffer
 * objects whose ids the getters hand out for drawing. Each loader logs its exception and returns,
 * which leaves its fields unset.
 */
package jp.co.fenravan.hapideko2d;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.microedition.khronos.opengles.GL11;

class Model {

	public void Open(AssetManager assets, String base) {
		baseName = base;
		// The header must load first, since LoadVtx and LoadIdx size their reads from numVtx and
		// numIdx.
		LoadHeader(assets);
		LoadVtx(assets);
		LoadIdx(assets);
	}
	
	void LoadHeader(AssetManager assets) {
		try {
			String defName = baseName + ".mdef";
			
			InputStream is = assets.open(defName);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			
			String line;
			HashMap<String, String> map = new HashMap<String, String>();
			while((line = br.readLine()) != null) {
				// A line with fewer than three space-separated tokens makes nextToken throw, which
				// aborts the whole header load, including the lines after it.
				StringTokenizer st = new StringTokenizer(line, " ");
                String key = st.nextToken();		// Key
                String aquals = st.nextToken();		// "="
                String val = st.nextToken();		// Value                
                map.put(key, val);
			}
			br.close();

			modelName = map.get("NAME");
			// A missing VTXNUM or IDXNUM key passes null to parseInt, which throws, so the fields
			// after it stay unset.
			numVtx = Integer.parseInt( map.get("VTXNUM") );
			numIdx = Integer.parseInt( map.get("IDXNUM") );
			texName = map.get("TEXNAME");	
							
        } catch (Exception e) {
			HPDLog.w("HPDECO", e);
		}
	}
	
	void LoadVtx(AssetManager assets) {
		try {
			String fName = baseName + ".vtx";
			InputStream is = assets.open(fName);

			// Each vertex takes 32 bytes, for example 100 vertices give 3200 bytes. readFully
			// throws if the asset is shorter than that.
			vtxBufTotalSize = numVtx * VTX_STRUCT_SIZE;
            byte[] buf = new byte[vtxBufTotalSize];            
            // A single read may return fewer bytes, for example from a compressed asset.
            new DataInputStream(is).readFully(buf);
            is.close();
            
            ByteBuffer bb = ByteBuffer.allocateDirect(buf.length);
            // The bytes are taken as floats in the device's own byte order, so the asset must be
            // written in that order.
            bb.order(ByteOrder.nativeOrder());
            bb.put(buf);
            // asFloatBuffer starts its view at the current position, so the buffer is rewound to
            // byte 0 after put.
            bb.position(0);			
			vtxBuf = bb.asFloatBuffer();
        } catch (Exception e) {
			HPDLog.w("HPDECO", e);
		}
	}
		
	void LoadIdx(AssetManager assets) {
		try {
			String fName = baseName + ".idx";
			InputStream is = assets.open(fName);
	
			// For example, 300 indices read 600 bytes.
			idxBufTotalSize = numIdx * 2;	// 2byte(short)
            byte[] buf = new byte[idxBufTotalSize];            
            new DataInputStream(is).readFully(buf);
            is.close();
            
            ByteBuffer bb = ByteBuffer.allocateDirect(buf.length);
            bb.order(ByteOrder.nativeOrder());
            bb.put(buf);
            bb.position(0);			
			idxBuf = bb.asShortBuffer();    
        } catch (Exception e) {
			HPDLog.w("HPDECO", e);
		}
	}
	
    public void setupBuffer(GL11 gl) {    	    
	    // Fills buffers with two new ids: slot 0 holds vertices and slot 1 holds indices.
	    gl.glGenBuffers(2, buffers, 0);
	    gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, buffers[BUFFER_ID_VERTEX]);			
	    // glBufferData takes the size in bytes, not in elements.
	    gl.glBufferData(GL11.GL_ARRAY_BUFFER, vtxBufTotalSize, vtxBuf, GL11.GL_STATIC_DRAW);				

	    gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, buffers[BUFFER_ID_INDEX]);
	    gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, idxBufTotalSize, idxBuf, GL11.GL_STATIC_DRAW);	    
	    
	    // Binding 0 afterwards means later draws that use client-side arrays are not redirected
	    // into these buffers.
	    gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
	    gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);	    
    }
    
    public void destroyBuffer(GL11 gl) {	
	    gl.glDeleteBuffers(2, buffers, 0);
    }
    
    int getNumVtx() {
    	return numVtx;
    }
    
    int getNumIdx() {
    	return numIdx;
    }

    /**
     * This is a GL buffer name, which stays 0 until setupBuffer has run.
     */
    int getVtxBuffer() {
    	return buffers[BUFFER_ID_VERTEX];
    }
    
    int getIdxBuffer() {
    	return buffers[BUFFER_ID_INDEX];
    }
    
    public String getName() {
    	return baseName;
    }
        
	String baseName;	
	ShortBuffer idxBuf;
	FloatBuffer vtxBuf;
	
	String modelName;
	String texName;
	int numVtx;
	int numIdx;
	int vtxBufTotalSize;
	int idxBufTotalSize;
	int[] buffers = new int[2];
	
	/**
	 * Each vertex is 32 bytes, which is eight 4-byte floats.
	 */
	static final int VTX_STRUCT_SIZE 	= 32;
	static final int BUFFER_ID_VERTEX = 0;
	static final int BUFFER_ID_INDEX = 1;
}

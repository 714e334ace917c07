/*
 * Nearest-neighbour resizing of YUV 4:2:0 frames, plus conversions between NV21 and planar layout.
 * initYuv420 stores the source and target sizes that every scale method reads, so it must be
 * called before scaling; until then both sizes are 0 and scaling returns an empty array. scale
 * handles planar I420 buffers, while scaleYUV420SP and scaleLogoYUV420SP handle semi-planar
 * buffers with interleaved chroma pairs. Each destination sample copies the source sample at
 * floor(i * source / destination) in each dimension. The two static converters work on their own
 * and infer sizes from the array length.
 */
package com.pelvarex.scanner.decoding;

import android.util.Log;

public class YuvScale {
	private int m_nywidthsrc;
	private int m_nyheightsrc;
	private int m_nuvwidthsrc;
	private int m_nuvheightsrc;

	private int m_nywidthdes;
	private int m_nyheightdes;
	private int m_nuvwidthdes;
	private int m_nuvheightdes;

	/**
	 * Lookup tables filled by init: yarray_row maps destination columns to source columns and
	 * yarray_col maps destination rows to source rows, and the uv pair does the same for chroma.
	 * Their 16384 entries cap the destination sizes init can take.
	 */
	private int[] m_scaler_yarray_row = new int[16384];
	private int[] m_scaler_yarray_col = new int[16384];
	private int[] m_scaler_uvarray_row = new int[16384];
	
	private int[] m_scaler_uvarray_col = new int[16384];
	

	public YuvScale()
	{

	}
	
	public int getTargetWidth()
	{
		return m_nywidthdes;
	}

	public int getTargetHeight()
	{
		return m_nyheightdes;
	}

	public boolean initYuv420(int nSrcWidth, int nSrcHeight, int nMaxWidthAndHeight)
	{
		// The ratio fits the longer side to nMaxWidthAndHeight, and equal sides use the height:
		// 1000 by 600 at 800 gives 0.8 and so 800 by 480. Sources below the limit are enlarged.
		float ratio = 1;
		{
			if (nSrcWidth > nSrcHeight)
			{
				ratio = (float) nMaxWidthAndHeight / nSrcWidth;
			}
			else
			{
				ratio = (float) nMaxWidthAndHeight / nSrcHeight;
			}
		}
		// The 0.001 keeps a product such as 799.9999 from truncating to 799.
		int nDstWidth = (int) (nSrcWidth * ratio + 0.001);
		int nDstHeight = (int) (nSrcHeight * ratio + 0.001);
		return init(nSrcWidth, nSrcHeight, nDstWidth, nDstHeight, 2, 2);
	}
	
	public boolean initYuv420(int nSrcWidth, int nSrcHeight, int nDstWidth, int nDstHeight) {
		return init(nSrcWidth, nSrcHeight, nDstWidth, nDstHeight, 2, 2);
	}

	private boolean init(int nwidthsrc, int nheightsrc, int nwidthdes, int nheightdes, int rowsperuv, int colsperuv) {

		m_nywidthsrc = nwidthsrc;
		m_nyheightsrc = nheightsrc;
		// Chroma table sizes use truncating division, so a width of 801 gives 400, while the scale
		// methods round chroma planes up to 401.
		m_nuvwidthsrc = nwidthsrc / colsperuv;
		m_nuvheightsrc = nheightsrc / rowsperuv;	

		m_nywidthdes = nwidthdes;
		m_nyheightdes = nheightdes;
		m_nuvwidthdes = nwidthdes / colsperuv;
		m_nuvheightdes = nheightdes / rowsperuv;

		for (int i = 0; i < m_nywidthdes; i++) {
			// Entry i is floor(source * i / destination): scaling 1000 down to 800, destination
			// column 799 reads source column 998.
			m_scaler_yarray_row[i] = (m_nywidthsrc * i) / m_nywidthdes;
		}
		for (int i = 0; i < m_nyheightdes; i++) {
			m_scaler_yarray_col[i] = (m_nyheightsrc * i) / m_nyheightdes;
		}

		for (int i = 0; i < m_nuvwidthdes; i++) {
			m_scaler_uvarray_row[i] = (m_nuvwidthsrc * i) / m_nuvwidthdes;
		}
		for (int i = 0; i < m_nuvheightdes; i++) {
			m_scaler_uvarray_col[i] = (m_nuvheightsrc * i) / m_nuvheightdes;
		}

		return true;
	}
	
	/**
	 * Planar I420 layout: a full Y plane, then U and V planes, each half size rounded up. Each
	 * destination pixel is read from its mapped source pixel, so every destination byte is
	 * written whether the image shrinks or grows.
	 */
	public byte[] scale(byte[] src_buffer)
	{
		int nSrcWidth = m_nywidthsrc;
		int nSrcHeight = m_nyheightsrc;
		int nDstWidth = m_nywidthdes;
		int nDstHeight = m_nyheightdes;
		int p;
		int dst_buffer_size = 0;
		int src_buffer_size = 0;
		int dst_width_step;
		int dst_height_step;
		int src_width_step;
		int src_height_step;
		int shift;
		
		// This pass only sizes the output: plane 0 is full size and planes 1 and 2 are half size
		// rounded up, so 5 by 3 gives 15 + 6 + 6 = 27 bytes.
		for(p = 0; p < 3; p++)
		{
			shift = (p == 0) ? 0:1;
			dst_height_step = (nDstHeight + (1 << shift) - 1) >> shift;
			dst_width_step = (nDstWidth + (1 << shift) - 1) >> shift;
			src_height_step = (nSrcHeight + (1 << shift) - 1) >> shift;
			src_width_step = (nSrcWidth + (1 << shift) - 1) >> shift;
			
			dst_buffer_size += dst_height_step * dst_width_step;
			src_buffer_size += src_height_step * src_width_step;
		}
		
		byte[] dst_buffer = new byte[dst_buffer_size];

		int nSrcIndex = 0;
		int nDstIndex = 0; 
		int i_src, j_src;
		for(p = 0; p < 3; p++)
		{
			shift = (p == 0) ? 0:1;
			dst_height_step = (nDstHeight + (1 << shift) - 1) >> shift;
			dst_width_step = (nDstWidth + (1 << shift) - 1) >> shift;
			src_height_step = (nSrcHeight + (1 << shift) - 1) >> shift;
			src_width_step = (nSrcWidth + (1 << shift) - 1) >> shift;
			
			for(int i = 0; i < dst_height_step; i++)
			{
				i_src = (i * src_height_step) / dst_height_step;
				
				for(int j = 0; j < dst_width_step; j++)
				{
					j_src = (j * src_width_step) / dst_width_step;
					
					dst_buffer[nDstIndex + (i * dst_width_step + j)] = src_buffer[nSrcIndex + (i_src * src_width_step + j_src)];
				}
			}
			// Both offsets advance by whole plane sizes, so the next plane starts right after this
			// one in each buffer.
			nDstIndex += dst_height_step * dst_width_step;
			nSrcIndex += src_height_step * src_width_step;
		}
		
		return dst_buffer;
	}
	
	
	/**
	 * Length of one plane dimension at 2^shift subsampling, rounded up: shift 0 returns val, and
	 * shift 1 turns 5 into 3.
	 */
	private int get_step(int val, int shift) 
	{
	      return (val + (1<<shift)-1)>>shift;
	}

	public byte[] scaleYUV420SP(byte[] src_buffer)
	{
		int nSrcWidth = m_nywidthsrc;
		int nSrcHeight = m_nyheightsrc;
		int nDstWidth = m_nywidthdes;
		int nDstHeight = m_nyheightdes;
		int p;
		int dst_buffer_size = 0;
		int src_buffer_size = 0;
		int dst_width_step;
		int dst_height_step;
		int src_width_step;
		int src_height_step;
		int shift;
		
		// Summing the three planar sizes also gives the semi-planar size, because the single
		// interleaved chroma plane holds two bytes per half-size sample: a 1000 by 600 source
		// needs 900000 bytes, and an 800 by 480 target gets 576000.
		for(p = 0; p < 3; p++)
		{
			shift = (p == 0) ? 0:1;
			
			dst_height_step = get_step(nDstHeight, shift);
			dst_width_step = get_step(nDstWidth, shift);
			src_height_step = get_step(nSrcHeight, shift);
			src_width_step = get_step(nSrcWidth, shift);
			
			dst_buffer_size += dst_height_step * dst_width_step;
			src_buffer_size += src_height_step * src_width_step;
		}
		
		byte[] dst_buffer = new byte[dst_buffer_size];
		// A short input is only logged; copying goes ahead regardless.
		if(src_buffer.length < src_buffer_size) {
			android.util.Log.e("YUV420SPScale", "ERROR: input_length[" + src_buffer.length + "] < need[" + src_buffer_size + "] |"
					 + "width(" + nSrcWidth + ")" + "height(" + nSrcHeight + ")" + ">> "
					 + "width(" + nDstWidth + ")" + "height(" + nDstHeight + ")");
		}
		
		android.util.Log.d("YUV420SPScale", "width(" + nSrcWidth + ")" + "height(" + nSrcHeight + ")" + ">> "
					 + "width(" + nDstWidth + ")" + "height(" + nDstHeight + ")");
		
		int nSrcIndex = 0;
		int nDstIndex = 0; 
		int i_src, j_src, src_idx, dst_idx;
		// Two passes: the Y plane, then the one interleaved chroma plane.
		for(p = 0; p < 2; p++)
		{
			shift = (p == 0) ? 0:1;
			
			dst_height_step = get_step(nDstHeight, shift);
			dst_width_step = get_step(nDstWidth, shift);
			src_height_step = get_step(nSrcHeight, shift);
			src_width_step = get_step(nSrcWidth, shift);
			
			for(int i = 0; i < dst_height_step; i++)
			{
				i_src = (i * src_height_step) / dst_height_step;
				
				for(int j = 0; j < dst_width_step; j++)
				{
					j_src = (j * src_width_step ) / dst_width_step;
					
					src_idx = i_src * src_width_step + j_src;
					dst_idx = i * dst_width_step + j; 
					// Chroma moves as byte pairs at twice the sample index, so the source's pair
					// order, VU or UV, is kept.
					if(p == 0) {
						dst_buffer[nDstIndex + dst_idx] = src_buffer[nSrcIndex + src_idx];
					} else {
						dst_buffer[nDstIndex + dst_idx*2] = src_buffer[nSrcIndex + src_idx*2];
						dst_buffer[nDstIndex + dst_idx*2+1] = src_buffer[nSrcIndex + src_idx*2+1];
					}
				}
			}
			// Offsets skip only the Y plane, since the chroma pass is the last one.
			if(p == 0) {
				nDstIndex += dst_height_step * dst_width_step;
				nSrcIndex += src_height_step * src_width_step;
			}
		}
		
		return dst_buffer;
	}
	
	/**
	 * Same semi-planar nearest-neighbour copy as scaleYUV420SP, using the sizes set by initYuv420.
	 */
	public byte[] scaleLogoYUV420SP(byte[] src_buffer) {
		int nSrcWidth = m_nywidthsrc;
		int nSrcHeight = m_nyheightsrc;
		int nDstWidth = m_nywidthdes;
		int nDstHeight = m_nyheightdes;
		int p;
		int dst_buffer_size = 0;
		int src_buffer_size = 0;
		int dst_width_step;
		int dst_height_step;
		int src_width_step;
		int src_height_step;
		int shift;
		
		for(p = 0; p < 3; p++)
		{
			shift = (p == 0) ? 0:1;
			
			dst_height_step = get_step(nDstHeight, shift);
			dst_width_step = get_step(nDstWidth, shift);
			src_height_step = get_step(nSrcHeight, shift);
			src_width_step = get_step(nSrcWidth, shift);
			
			dst_buffer_size += dst_height_step * dst_width_step;
			src_buffer_size += src_height_step * src_width_step;
		}
		
		byte[] dst_buffer = new byte[dst_buffer_size];
		if(src_buffer.length < src_buffer_size) {
			android.util.Log.e("YUV420SPScale", "ERROR: input_length[" + src_buffer.length + "] < need[" + src_buffer_size + "] |"
					 + "width(" + nSrcWidth + ")" + "height(" + nSrcHeight + ")" + ">> "
					 + "width(" + nDstWidth + ")" + "height(" + nDstHeight + ")");
		}
		
		android.util.Log.d("YUV420SPScale", "width(" + nSrcWidth + ")" + "height(" + nSrcHeight + ")" + ">> "
					 + "width(" + nDstWidth + ")" + "height(" + nDstHeight + ")");
		
		int nSrcIndex = 0;
		int nDstIndex = 0; 
		int i_src, j_src, src_idx, dst_idx;
		for(p = 0; p < 2; p++)
		{
			shift = (p == 0) ? 0:1;
			
			dst_height_step = get_step(nDstHeight, shift);
			dst_width_step = get_step(nDstWidth, shift);
			src_height_step = get_step(nSrcHeight, shift);
			src_width_step = get_step(nSrcWidth, shift);
			
			for(int i = 0; i < dst_height_step; i++)
			{
				i_src = (i * src_height_step) / dst_height_step;
				
				for(int j = 0; j < dst_width_step; j++)
				{
					j_src = (j * src_width_step ) / dst_width_step;
					
					src_idx = i_src * src_width_step + j_src;
					dst_idx = i * dst_width_step + j; 
					if(p == 0) {
						dst_buffer[nDstIndex + dst_idx] = src_buffer[nSrcIndex + src_idx];
					} else {
						dst_buffer[nDstIndex + dst_idx*2] = src_buffer[nSrcIndex + src_idx*2];
						dst_buffer[nDstIndex + dst_idx*2+1] = src_buffer[nSrcIndex + src_idx*2+1];
					}
				}
			}
			if(p == 0) {
				nDstIndex += dst_height_step * dst_width_step;
				nSrcIndex += src_height_step * src_width_step;
			}
		}
		
		return dst_buffer;
	}

	/**
	 * Copies widthdes bytes per destination row, taking column j from width_array[j] within a
	 * source row that starts at a height_array entry times stridesrc; row 0 reads source row 0.
	 */
	private void mjst_scale(byte[] imgsrc, int stridesrc, byte[] imgdes,
			int widthdes, int heightdes,
			int[] width_array, int[] height_array) {

		int des_index = 0;
		int simg_x = 0;
		int simg_index = simg_x;

		for (int i = 0; i < heightdes; i++) {
			for (int j = 0; j < widthdes; j++) {
				imgdes[des_index++] = imgsrc[simg_index + width_array[j]];
			}

			simg_x = height_array[i];
			simg_index = simg_x * stridesrc;
		}
	}

	/**
	 * Treats the buffer as 4:2:0 at 1.5 bytes per pixel, so Y is two thirds of it: a 24-byte 4 by
	 * 4 frame gives 16 Y bytes and 4 bytes for each chroma plane.
	 */
	public static byte[] NV21toYUV420P(byte[] src) {
		byte[] dst;

		int sizeY = src.length * 2 / 3;
		int sizeUV = sizeY / 4;
		dst = new byte[(sizeUV * 2 + sizeY)];

		for (int i = 0; i != sizeY; ++i) {
			dst[i] = src[i];
		}

		// NV21 pairs put V first, so U comes from the second byte of each pair and is written
		// before V, which comes from the first byte.
		for (int i = 0; i != sizeUV; ++i) {
			dst[sizeY + i] = src[sizeY + 1 + i * 2];
		}

		for (int i = 0; i != sizeUV; ++i) {
			dst[sizeY + sizeUV + i] = src[sizeY + i * 2];
		}

		return dst;
	}

	/**
	 * Inverse of NV21toYUV420P: U returns to the second byte of each chroma pair and V to the
	 * first.
	 */
	public static byte[] YUV420PtoNV21(byte[] src) {
		byte[] dst;
		int sizeY = src.length * 2 / 3;
		int sizeUV = sizeY / 4;
		dst = new byte[(sizeUV * 2 + sizeY)];

		for (int i = 0; i != sizeY; ++i) {
			dst[i] = src[i];
		}

		for (int i = 0; i != sizeUV; ++i) {
			dst[sizeY + 1 + i * 2] = src[sizeY + i];
		}

		for (int i = 0; i != sizeUV; ++i) {
			dst[sizeY + i * 2] = src[sizeY + sizeUV + i];
		}

		return dst;
	}

}

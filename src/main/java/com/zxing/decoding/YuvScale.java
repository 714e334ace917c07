/*
 * Shrinks planar YUV 4:2:0 frames by nearest-neighbour sampling and converts between NV21 and
 * planar layouts. initYuv420 fixes the source and target sizes that scale uses, so it must run
 * before scale. init also fills the row and column tables that mjst_scale reads. The static
 * converters work on whole buffers and need no setup.
 */
package com.zxing.decoding;

public class YuvScale {

	private int m_nywidthsrc = 0;
	private int m_nyheightsrc = 0;
	private int m_nuvwidthsrc = 0;
	private int m_nuvheightsrc = 0;

	private int m_nywidthdes = 0;
	private int m_nyheightdes = 0;
	private int m_nuvwidthdes = 0;
	private int m_nuvheightdes = 0;

	/**
	 * Each table holds one source index per target column or row, so target sizes above 16384
	 * overrun them.
	 */
	private int[] m_scaler_yarray_row = new int[16384];
	private int[] m_scaler_yarray_col = new int[16384];
	private int[] m_scaler_uvarray_row = new int[16384];
	private int[] m_scaler_uvarray_col = new int[16384];

	public int getTargetWidth() {

		return m_nywidthdes;
	}

	public int getTargetHeight() {

		return m_nyheightdes;
	}
	
	/**
	 * The longer side is scaled to nMaxWidthAndHeight and the other side keeps the ratio,
	 * truncated: 1280x720 with 800 gives 800x450.
	 */
	public boolean initYuv420(int nSrcWidth, int nSrcHeight, int nMaxWidthAndHeight){
		float f = 1.0f;
		if(nSrcWidth > nSrcHeight){
			f = (float)nMaxWidthAndHeight/((float)nSrcWidth);
		}
		else{
			f = (float)nMaxWidthAndHeight/((float)nSrcHeight);	
		}
		int nDstWidth = (int)(((float)nSrcWidth)*f);
		int nDstHeight = (int)(((float)nSrcHeight)*f);
		return init(nSrcWidth, nSrcHeight, nDstWidth, nDstHeight, 2,2);
	}
	
	public boolean initYuv420(int nSrcWidth, int nSrcHeight, int nDstWidth, int nDstHeight){
		return init(nSrcWidth, nSrcHeight, nDstWidth, nDstHeight, 2,
				2);
	}

	private boolean init(int nwidthsrc, int nheightsrc, int nwidthdes,
			int nheightdes, int rowsperuv, int colsperuv) {
		m_nywidthsrc = nwidthsrc;
		m_nyheightsrc = nheightsrc;
		// Each chroma sample covers a 2x2 block, so a 1280x720 source has 640x360 chroma planes.
		m_nuvwidthsrc = nwidthsrc / colsperuv;
		m_nuvheightsrc = nheightsrc / rowsperuv;

		m_nywidthdes = nwidthdes;
		m_nyheightdes = nheightdes;
		m_nuvwidthdes = nwidthdes / colsperuv;
		m_nuvheightdes = nheightdes / rowsperuv;

		// y
		for (int i = 0; i < m_nywidthdes; i++) {
			// Integer division maps each target index down to a source index: from 1280 to 800,
			// entry 5 is 1280 * 5 / 800 = 8.
			m_scaler_yarray_row[i] = m_nywidthsrc * i / m_nywidthdes;
		}

		for (int i = 0; i < m_nyheightdes; i++) {
			m_scaler_yarray_col[i] = m_nyheightsrc * i / m_nyheightdes;
		}

		// uv
		for (int i = 0; i < m_nuvwidthdes; i++) {
			m_scaler_uvarray_row[i] = m_nuvwidthsrc * i / m_nuvwidthdes;
		}

		for (int i = 0; i < m_nuvheightdes; i++) {
			m_scaler_uvarray_col[i] = m_nuvheightsrc * i / m_nuvheightdes;
		}

		return true;
	}

	public byte[] scale(byte[] src_buffer) {
		// The output is a Y plane plus two quarter-size planes: 800x450 gives 360000 + 2 * 90000 =
		// 540000 bytes.
		byte[] dst_buffer = new byte[m_nyheightdes * m_nywidthdes + m_nuvwidthdes * 2* m_nuvheightdes];
		int nSrcWidth = m_nywidthsrc;
		int nSrcHeight = m_nyheightsrc;
		int nDstWidth = m_nywidthdes;
		int nDstHeight = m_nyheightdes;
		int nDstIndex = 0;
		int nSrcIndex = 0;
		int nfactor = 1;
		// planes: Y, then U and V at half resolution
		for (int p = 0; p < 3; p++) {
			// Chroma planes start after Y, and V also after U, in both buffers; minus binds
			// tighter than >>, so chroma loops run over half the rows and columns.
			nfactor = (p == 0) ? 1 : 2;
			nDstIndex = (nfactor - 1) * nDstWidth * nDstHeight
					+ ((p == 2) ? m_nuvwidthdes * m_nuvheightdes : 0);
			nSrcIndex = (nfactor - 1) * nSrcWidth * nSrcHeight
					+ ((p == 2) ? m_nuvwidthsrc * m_nuvheightsrc : 0);
			int nDstStride = (p == 0) ? nDstWidth : m_nuvwidthdes;
			int nSrcStride = (p == 0) ? nSrcWidth : m_nuvwidthsrc;

			for (int i = 0; i < (nDstHeight >> nfactor - 1); i++) {
				// Chroma rows reuse the full-size ratio, which holds because source and target
				// chroma are both halved.
				int i_src = i * nSrcHeight / nDstHeight;
				for (int j = 0; j < (nDstWidth >> nfactor - 1); j++) {
					int j_src = j * nSrcWidth / nDstWidth;
					dst_buffer[nDstIndex + i * nDstStride + j] = src_buffer[nSrcIndex
							+ nSrcStride * i_src + j_src];
				}
			}
		}
		return dst_buffer;

	}

	/**
	 * width_array chooses each source column; height_array[i] * stridesrc sets the row offset read
	 * for the next target row, starting from offset 0.
	 */
	private void mjst_scale(byte[] imgsrc, int stridesrc, byte[] imgdes,
			int widthdes, int heightdes, int[] width_array, int[] height_array) {
		int dst_index = 0;
		int simg_index = 0;

		for (int i = 0; i < (heightdes); i++) {
			for (int j = 0; j < widthdes; j++)
				imgdes[dst_index++] = imgsrc[width_array[j] + simg_index];
			simg_index = height_array[i] * stridesrc;
		}
	}
	
	public static byte[] NV21toYUV420P(byte[] src) {
		// Y takes two thirds of the buffer. NV21 stores V before U, so odd chroma bytes become the
		// U plane and even ones the V plane; a 4x2 frame has 12 bytes, sizeY 8 and sizeUV 2.
		int sizeY = src.length * 2 / 3;
		int sizeUV = sizeY / 4;
		byte[] dst = new byte[sizeUV * 2 + sizeY];
		for (int i = 0; i < sizeY; i++) {
			dst[i] = src[i];
		}
		for (int i = 0; i < sizeUV; i++) {
			dst[sizeY + i] = src[sizeY + 1 + i * 2];
		}
		for (int i = 0; i < sizeUV; i++) {
			dst[sizeY + i + sizeUV] = src[sizeY + i * 2];
		}
		return dst;
	}
	
	/**
	 * Inverse of NV21toYUV420P: U bytes go to odd chroma slots and V bytes to even ones.
	 */
	public static byte[] YUV420PtoNV21(byte[] src) {
		int sizeY = src.length * 2 / 3;
		int sizeUV = sizeY / 4;
		byte[] dst = new byte[sizeUV * 2 + sizeY];
		for (int i = 0; i < sizeY; i++) {
			dst[i] = src[i];
		}
		for (int i = 0; i < sizeUV; i++) {
			dst[sizeY + 1 + i * 2] = src[sizeY + i];
		}
		for (int i = 0; i < sizeUV; i++) {
			dst[sizeY + i * 2 ] = src[sizeY +  sizeUV + i ];
		}
		return dst;
	}
}

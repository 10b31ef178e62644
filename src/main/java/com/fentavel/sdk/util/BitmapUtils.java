/*
 * Writes an 8-bit grayscale pixel buffer out as a BMP file, and offers static helpers that rotate
 * or rescale Android bitmaps through a Matrix. In getBmpWith8, the rows are flipped, a gray
 * palette, a 40-byte info header and a 14-byte file header are built, and the parts are joined in
 * that order and passed to saveFile. The 256 by 360 size is hard-coded in both getBmpWith8 and
 * reverseRowOrder, so the two must change together.
 */
package com.fentavel.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	// 根据图像数据大小和头部信息长度构建BMP文件头
	private byte[] buildBmpFileHeader(int fileSize, int headerLen) {
		byte[] header = new byte[14];
		// With a 40-byte info header and a 1024-byte palette, bOffset is 1078; for 92160 pixel
		// bytes, bfSize is 93238, stored little-endian as 0x36, 0x6C, 0x01, 0x00.
		int bOffset = headerLen + 14; // 图像数据偏移值，即 文件头长度+文件信息头长度+文件调色板长度

		int bfSize = fileSize + bOffset; // 文件大小，字节为单位,即图像数据的大小加上图像数据偏移值
		// The two signature bytes spell "BM", which marks a BMP file.
		header[0] = 0x42;
		header[1] = 0x4D;

		// 文件大小, 小端序
		header[2] = (byte) (bfSize);
		header[3] = (byte) (bfSize >> 8);

		header[4] = (byte) (bfSize >> 16);
		header[5] = (byte) (bfSize >> 24);

		// 6～9位是保留位
		header[6] = 0x00;
		header[7] = 0x00;
		header[8] = 0x00;
		header[9] = 0x00;

		// 图像数据偏移值, 小端序
		header[10] = (byte) (bOffset);
		header[11] = (byte) (bOffset >> 8);
		header[12] = (byte) (bOffset >> 16);
		header[13] = (byte) (bOffset >> 24);

		return header;
	}

	/**
	 * 行序反转
	 *
	 * @param data 数据
	 *
	 * @return 反转后的数据
	 */
	private byte[] reverseRowOrder(byte[] data) {
		// A null buffer is returned as null rather than flipped.
		if (data == null) {
			return null;
		}

		// BMP files with a positive height store rows bottom-up, so the last source row must be
		// written first.
		int width = 256;
		int height = 360;
		byte[] result = new byte[data.length];

		int count = 0;
		for (int i = height - 1; i >= 0; i--) {
			// Row i of the source lands at row height-1-i; an input shorter than 256*360 bytes
			// makes arraycopy throw, and bytes past that length stay zero in the result.
			System.arraycopy(data, i * width, result, count * width, width);
			count++;
		}

		return result;
	}

	/**
	 * Builds the 40-byte info header; every field is written little-endian, byte by byte, at its
	 * fixed offset.
	 */
	private byte[] buildBmpInfoHeader(int width, int height) {
		int headerSize = 40;
		int planes = 1;
		int bitsPerPixel = 8;
		int compression = 0;
		// A zero image size is allowed for uncompressed images, where readers derive it from
		// width, height and bit depth.
		int imageDataSize = 0;
		int xResolution = 0x4CE0;
		int yResolution = 0x4CE0;
		int colorsUsed = 0;
		int colorsImportant = 0;

		byte[] info = new byte[headerSize];
		info[0] = (byte) headerSize;
		info[1] = (byte) (headerSize >> 8);
		info[2] = (byte) (headerSize >> 16);
		info[3] = (byte) (headerSize >> 24);

		info[4] = (byte) width;
		info[5] = (byte) (width >> 8);
		info[6] = (byte) (width >> 16);
		info[7] = (byte) (width >> 24);

		// A positive height declares bottom-up row order, which matches the output of
		// reverseRowOrder.
		info[8] = (byte) height;
		info[9] = (byte) (height >> 8);
		info[10] = (byte) (height >> 16);
		info[11] = (byte) (height >> 24);

		info[12] = (byte) planes;
		info[13] = (byte) (planes >> 8);

		info[14] = (byte) bitsPerPixel;
		info[15] = (byte) (bitsPerPixel >> 8);

		info[16] = (byte) compression;
		info[17] = (byte) (compression >> 8);
		info[18] = (byte) (compression >> 16);
		info[19] = (byte) (compression >> 24);

		info[20] = (byte) imageDataSize;
		info[21] = (byte) (imageDataSize >> 8);
		info[22] = (byte) (imageDataSize >> 16);
		info[23] = (byte) (imageDataSize >> 24);

		// XResolution
		info[24] = (byte) xResolution;
		info[25] = (byte) (xResolution >> 8);
		info[26] = (byte) (xResolution >> 16);
		info[27] = (byte) (xResolution >> 24);

		// YResolution
		info[28] = (byte) yResolution;
		info[29] = (byte) (yResolution >> 8);
		info[30] = (byte) (yResolution >> 16);
		info[31] = (byte) (yResolution >> 24);

		info[32] = (byte) colorsUsed;
		info[33] = (byte) (colorsUsed >> 8);
		info[34] = (byte) (colorsUsed >> 16);
		info[35] = (byte) (colorsUsed >> 24);

		info[36] = (byte) colorsImportant;
		info[37] = (byte) (colorsImportant >> 8);
		info[38] = (byte) (colorsImportant >> 16);
		info[39] = (byte) (colorsImportant >> 24);

		return info;
	}

	/**
	 * Each of the 256 entries is 4 bytes in blue, green, red, reserved order, all set to the
	 * index, so pixel value 128 shows as mid gray.
	 */
	private byte[] buildGrayPalette(int width, int height) {
		int length = 1024;
		byte[] palette = new byte[length];
		for (int i = 0; i < 256; i++) {
			int index = i * 4;
			palette[index] = (byte) i;
			palette[index + 1] = (byte) i;
			palette[index + 2] = (byte) i;
			palette[index + 3] = 0;
		}
		return palette;
	}

	public void getBmpWith8(byte[] imgBuf, String path) {
		int w = 256;
		int h = 360;
		// The rows are flipped before the header is built, because the header's size field uses
		// the length of the flipped data.
		byte[] orderedSerialBytes = reverseRowOrder(imgBuf);

		byte[] palette = buildGrayPalette(w, h);

		byte[] info = buildBmpInfoHeader(w, h);

		// The second argument is the size of everything between the file header and the pixels,
		// which gives the pixel offset.
		byte[] fileHeader = buildBmpFileHeader(orderedSerialBytes.length,
				info.length + palette.length);

		byte[] bmp = new byte[fileHeader.length + info.length + palette.length
				+ orderedSerialBytes.length];
		int count = 0;
		System.arraycopy(fileHeader, 0, bmp, 0, fileHeader.length);
		count += fileHeader.length;

		System.arraycopy(info, 0, bmp, count, info.length);
		count += info.length;

		System.arraycopy(palette, 0, bmp, count, palette.length);
		count += palette.length;

		System.arraycopy(orderedSerialBytes, 0, bmp, count,
				orderedSerialBytes.length);

		saveFile(path, bmp);
	}

	/**
	 * Returns false without touching the disk when the path is null, and also when opening or
	 * writing throws; the stream is closed in every case where it was opened.
	 */
	public static boolean saveFile(String filePath, byte[] bytes) {
		boolean flag = false;
		FileOutputStream fos = null;
		if (filePath != null) {
			try {

				File file = new File(filePath);
				if (file.exists()) {
					// Any existing file at the path is deleted before the new bytes are written.
					file.delete();
				}
				fos = new FileOutputStream(filePath);
				fos.write(bytes);

				flag = true;
			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return flag;
	}

	/**
	 * Because the matrix is applied inside createBitmap, the result takes the bounding size of the
	 * rotated image, so a 90-degree turn of a 256x360 bitmap gives 360x256.
	 */
	public static Bitmap rotateBitmap(Bitmap src, float degree) {
		if (src == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(src, 0, 0, srcWidth,
				srcHeight, matrix, false);
		return resizedBitmap;
	}

	/**
	 * Scales both axes by viewWidth/srcWidth to keep the aspect ratio, so a 512x720 source with
	 * viewWidth 256 becomes 256x360.
	 */
	public static Bitmap scaleBitmap(Bitmap src, int viewWidth) {
		if (src == null) {
			return null;
		}
		int srcHeight = src.getHeight();
		int srcWidth = src.getWidth();
		// 计算缩放比例
		float scaleWidth = ((float) viewWidth / srcWidth);
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);

		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(src, 0, 0, srcWidth,
				srcHeight, matrix, false);
		return resizedBitmap;
	}

	public static Bitmap scaleBitmap(Bitmap src, int viewWidth, int viewHeight) {
		if (src == null) {
			return null;
		}

		int srcHeight = src.getHeight();
		int srcWidth = src.getWidth();

		// 计算缩放比例
		float scaleWidth = 1;

		float scaleHeight = 1;

		Matrix matrix = new Matrix();

		if (srcWidth != viewWidth || srcHeight != viewHeight) {
			scaleWidth = (viewWidth * 1.0f / srcWidth);
			scaleHeight = (viewHeight * 1.0f / srcHeight);
			// The larger ratio is taken so the result covers the view on both axes: 400x300 into
			// 200x200 gives ratios 0.5 and 0.667, which yields about 267x200.
			float scale = scaleWidth < scaleHeight ? scaleHeight : scaleWidth;
			matrix.postScale(scale, scale);
		}

		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(src, 0, 0, srcWidth,
				srcHeight, matrix, false);
		return resizedBitmap;
	}

}

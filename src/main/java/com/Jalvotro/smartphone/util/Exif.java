/*
 * Works out the rotation that a JPEG's Exif orientation asks for. getOrientation walks the JPEG
 * markers after the start-of-image to the first APP1 block holding an Exif header. readOrientation
 * then checks the TIFF byte order and scans the first IFD for the orientation tag, and pack
 * assembles each multi-byte field in either byte order. Any check that fails gives 0.
 */
package com.Jalvotro.smartphone.util;

/**
 * Reads the orientation tag of a JPEG's Exif block.
 */
public class Exif
{
	/** The rotation in degrees (0, 90, 180 or 270) that the picture's Exif orientation asks for. */
	public static int getOrientation(byte[] jpeg)
	{
		if (jpeg == null || jpeg.length < 4 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8)
			return 0;
		int offset = 2;
		// walk the markers up to the APP1 block that starts with "Exif\0\0"
		while (offset + 4 <= jpeg.length && (jpeg[offset] & 0xFF) == 0xFF)
		{
			int marker = jpeg[offset + 1] & 0xFF;
			int length = pack(jpeg, offset + 2, 2, false);
			// Scan data follows marker 0xDA, and a length below 2 can't even cover its own two
			// length bytes.
			if (marker == 0xDA || length < 2)
				return 0;
			if (marker == 0xE1 && length >= 8 && offset + 2 + length <= jpeg.length
					&& pack(jpeg, offset + 4, 4, false) == 0x45786966 && pack(jpeg, offset + 8, 2, false) == 0)
				return readOrientation(jpeg, offset + 10, length - 8);
			offset += 2 + length;
		}
		return 0;
	}

	private static int readOrientation(byte[] jpeg, int tiff, int length)
	{
		if (length < 8)
			return 0;
		int byteOrder = pack(jpeg, tiff, 4, false);
		if (byteOrder != 0x49492A00 && byteOrder != 0x4D4D002A)
			return 0;
		boolean littleEndian = byteOrder == 0x49492A00;
		int ifd = pack(jpeg, tiff + 4, 4, littleEndian);
		if (ifd < 8 || ifd + 2 > length)
			return 0;
		int count = pack(jpeg, tiff + ifd, 2, littleEndian);
		// Each IFD entry is 12 bytes: tag, type, count, then a value field whose first two bytes
		// hold a short such as the orientation.
		for (int entry = tiff + ifd + 2; count-- > 0 && entry + 12 <= tiff + length; entry += 12)
		{
			if (pack(jpeg, entry, 2, littleEndian) == 0x0112)
			{
				switch (pack(jpeg, entry + 8, 2, littleEndian))
				{
				case 3:
					return 180;
				case 6:
					return 90;
				case 8:
					return 270;
				default:
					return 0;
				}
			}
		}
		return 0;
	}

	private static int pack(byte[] bytes, int offset, int length, boolean littleEndian)
	{
		int step = 1;
		if (littleEndian)
		{
			// Little-endian reads from the last byte backwards, so bytes 08 00 give 8 where
			// big-endian would give 0x0800.
			offset += length - 1;
			step = -1;
		}
		int value = 0;
		while (length-- > 0)
		{
			value = (value << 8) | (bytes[offset] & 0xFF);
			offset += step;
		}
		return value;
	}
}

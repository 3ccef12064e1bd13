/*
 * Part of the stand-in server (see StandInServer, ShopApi): draws a text (a URL) as a QR code PNG,
 * as the real server's QR pages answer. Our own small encoder: byte mode, error correction level
 * L, versions 1 to 5 (up to 106 bytes, one Reed-Solomon block each), mask 0.
 */
package host;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

class QrImage {

	/** Data and error correction codewords of versions 1..5 at level L. */
	private static final int[] DATA = { 0, 19, 34, 55, 80, 108 };
	private static final int[] ECC = { 0, 7, 10, 15, 20, 26 };

	private final int size;
	private final boolean[][] dark;
	private final boolean[][] fixed;

	private QrImage(int version) {
		size = 17 + 4 * version;
		dark = new boolean[size][size];
		fixed = new boolean[size][size];
	}

	/** The PNG of the text's QR code: `scale` pixels a module, with the 4-module quiet zone. */
	static byte[] png(String text, int scale) throws Exception {
		boolean[][] m = encode(text.getBytes(StandardCharsets.UTF_8));
		int n = m.length + 8;
		BufferedImage img = new BufferedImage(n * scale, n * scale, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < n * scale; y++) {
			for (int x = 0; x < n * scale; x++) {
				int mx = x / scale - 4, my = y / scale - 4;
				boolean on = mx >= 0 && my >= 0 && mx < m.length && my < m.length && m[my][mx];
				img.setRGB(x, y, on ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The modules (row, column), true = dark. */
	static boolean[][] encode(byte[] text) {
		int version = 1;
		while (version < DATA.length && DATA[version] < text.length + 2) {
			version++;
		}
		if (version >= DATA.length) {
			throw new IllegalArgumentException("text too long for a QR code of version 5: " + text.length + " bytes");
		}
		QrImage q = new QrImage(version);
		q.drawFunctionPatterns(version);
		q.drawCodewords(codewords(text, version));
		q.applyMask();
		q.drawFormat();
		return q.dark;
	}

	private static int[] codewords(byte[] text, int version) {
		int capacity = DATA[version];
		int[] bits = new int[capacity * 8];
		int n = 0;
		n = put(bits, n, 0x4, 4);
		n = put(bits, n, text.length, 8);
		for (byte b : text) {
			n = put(bits, n, b & 0xFF, 8);
		}
		n = Math.min(n + 4, capacity * 8);
		n = (n + 7) / 8 * 8;
		int[] words = new int[capacity + ECC[version]];
		for (int i = 0; i < n / 8; i++) {
			for (int j = 0; j < 8; j++) {
				words[i] = words[i] << 1 | bits[i * 8 + j];
			}
		}
		for (int i = n / 8, pad = 0xEC; i < capacity; i++, pad ^= 0xEC ^ 0x11) {
			words[i] = pad;
		}
		int[] ecc = reedSolomon(words, capacity, ECC[version]);
		System.arraycopy(ecc, 0, words, capacity, ecc.length);
		return words;
	}

	private static int put(int[] bits, int n, int value, int length) {
		for (int i = length - 1; i >= 0; i--) {
			bits[n++] = value >>> i & 1;
		}
		return n;
	}

	/** The remainder of data(x)·x^degree divided by the generator ∏(x − α^i), i < degree, over GF(256). */
	private static int[] reedSolomon(int[] data, int length, int degree) {
		int[] gen = new int[degree];
		gen[degree - 1] = 1;
		int root = 1;
		for (int i = 0; i < degree; i++) {
			for (int j = 0; j < degree; j++) {
				gen[j] = multiply(gen[j], root) ^ (j + 1 < degree ? gen[j + 1] : 0);
			}
			root = multiply(root, 2);
		}
		int[] rem = new int[degree];
		for (int i = 0; i < length; i++) {
			int factor = data[i] ^ rem[0];
			System.arraycopy(rem, 1, rem, 0, degree - 1);
			rem[degree - 1] = 0;
			for (int j = 0; j < degree; j++) {
				rem[j] ^= multiply(gen[j], factor);
			}
		}
		return rem;
	}

	private static int multiply(int a, int b) {
		int r = 0;
		for (int i = 7; i >= 0; i--) {
			r = r << 1 ^ (r >>> 7) * 0x11D;
			r ^= (b >>> i & 1) * a;
		}
		return r;
	}

	private void set(int x, int y, boolean on) {
		dark[y][x] = on;
		fixed[y][x] = true;
	}

	private void drawFunctionPatterns(int version) {
		for (int i = 0; i < size; i++) {
			set(6, i, i % 2 == 0);
			set(i, 6, i % 2 == 0);
		}
		finder(3, 3);
		finder(size - 4, 3);
		finder(3, size - 4);
		if (version > 1) {
			int c = size - 7;
			for (int dy = -2; dy <= 2; dy++) {
				for (int dx = -2; dx <= 2; dx++) {
					set(c + dx, c + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
				}
			}
		}
		drawFormat();
	}

	/** A finder pattern centred at (x, y), with its light separator. */
	private void finder(int x, int y) {
		for (int dy = -4; dy <= 4; dy++) {
			for (int dx = -4; dx <= 4; dx++) {
				int d = Math.max(Math.abs(dx), Math.abs(dy));
				if (x + dx >= 0 && x + dx < size && y + dy >= 0 && y + dy < size) {
					set(x + dx, y + dy, d != 2 && d != 4);
				}
			}
		}
	}

	/** Both copies of the format bits (level L, mask 0) and the dark module. */
	private void drawFormat() {
		int data = 1 << 3;
		int rem = data;
		for (int i = 0; i < 10; i++) {
			rem = rem << 1 ^ (rem >>> 9) * 0x537;
		}
		int bits = (data << 10 | rem) ^ 0x5412;
		for (int i = 0; i <= 5; i++) {
			set(8, i, bit(bits, i));
		}
		set(8, 7, bit(bits, 6));
		set(8, 8, bit(bits, 7));
		set(7, 8, bit(bits, 8));
		for (int i = 9; i < 15; i++) {
			set(14 - i, 8, bit(bits, i));
		}
		for (int i = 0; i < 8; i++) {
			set(size - 1 - i, 8, bit(bits, i));
		}
		for (int i = 8; i < 15; i++) {
			set(8, size - 15 + i, bit(bits, i));
		}
		set(8, size - 8, true);
	}

	private static boolean bit(int value, int i) {
		return (value >>> i & 1) != 0;
	}

	/** The codewords' bits in the zigzag order, from the bottom right, two columns at a time. */
	private void drawCodewords(int[] words) {
		int i = 0;
		for (int right = size - 1; right >= 1; right -= 2) {
			if (right == 6) {
				right = 5;
			}
			for (int vert = 0; vert < size; vert++) {
				for (int j = 0; j < 2; j++) {
					int x = right - j;
					int y = ((right + 1) & 2) == 0 ? size - 1 - vert : vert;
					if (!fixed[y][x] && i < words.length * 8) {
						dark[y][x] = bit(words[i >>> 3], 7 - (i & 7));
						i++;
					}
				}
			}
		}
	}

	private void applyMask() {
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				if (!fixed[y][x] && (x + y) % 2 == 0) {
					dark[y][x] = !dark[y][x];
				}
			}
		}
	}
}

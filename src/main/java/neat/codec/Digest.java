/*
 * Pooled MD5 hasher: obtain takes an instance from the pool, digest hashes a byte range and
 * returns the result, and delete hands the instance back.
 */
package neat.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled message digest (MD5).
 */
public class Digest
implements Poolable {
	private static ObjectPool pool = new ObjectPool(Digest.class);

	private final MessageDigest md;

	public Digest() {
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public static Digest obtain()
	{ return (Digest) pool.obtain(); }

	/** Returns the digest of the first len bytes of buf. */
	public byte[] digest(byte[] buf, int len) {
		md.update(buf, 0, len);
		// MessageDigest.digest resets the hasher after it returns, so each call hashes only the
		// bytes passed to it; the MD5 result is 16 bytes.
		return md.digest();
	}

	public byte[] digest(byte[] buf)
	{ return digest(buf, buf.length); }

	public void delete()
	{ pool.release(this); }

	public void reuse()
	{ md.reset(); }

	public void recycle() {
	}
}

package neat.system.audio;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import neat.codec.BlockScrambler;
import neat.codec.Cursor;
import neat.codec.PooledHashtable;
import neat.codec.PooledTask;
import neat.codec.ResourceStream;
import neat.codec.TextBuilder;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
* Loads pages in background.
*/
public class PageLoader implements Poolable, Runnable
{
	private static final boolean DEBUG=false;

	/**
	 * Name marker of merged page entries.
	 */
	public static final ResourceStream PAGES_PREFIX;

	/**
	 * Name marker of nested archive entries.
	 */
	public static final ResourceStream INDEX_PREFIX;

	/**
	 * Name marker of entries unpacked as archives in preload mode.
	 */
	public static final ResourceStream META_PREFIX;

/**
* Static pool object.
*/
	private static ObjectPool pool;

	/**
	 * Started.
	 */
	private volatile boolean started;

	/**
	 * Finished.
	 */
	private volatile boolean finished;

	/**
	 * Failed.
	 */
	private volatile boolean failed;

	/**
	 * Cancelled.
	 */
	private volatile boolean cancelled;

/**
* Resource name.
*/
	private ResourceStream source=null;

	/**
	 * True to unpack the loaded data as archive.
	 */
	private boolean unpack;

	/**
	 * True to also unpack entries marked by META_PREFIX.
	 */
	private boolean preload;

	/**
	 * Name used to decrypt scrambled data.
	 */
	private ResourceStream patchSource=null;

	/**
	 * Base URL.
	 */
	private URL baseUrl=null;

	/**
	 * Resource name prefix.
	 */
	private ResourceStream prefix=null;

/**
* Pooled worker task.
*/
	private PooledTask worker=null;

/**
* Mutex object.
*/
	private Object lock=new Object();

	/**
	 * Progress.
	 */
	private int progress;

	/**
	 * Page merge buffer.
	 */
	private byte[] patchBuffer=new byte[0];

	/**
	 * Resource data entries.
	 */
	private PooledHashtable entries=null;

	/**
	 * Data buffer.
	 */
	private byte[] data=new byte[500000];

	/**
	 * Decrypted data buffer.
	 */
	private byte[] patchData=new byte[500000];

	/**
	 * Entry data buffer.
	 */
	private byte[] entryData=new byte[500000];

/**
* Pooled class.
*/
	private static Class poolClass;

/**
* Messages and names.
*/
	private static String[] messages={unscramble(xorChars("")), unscramble(xorChars("")), unscramble(xorChars("")), unscramble(xorChars("")), unscramble(xorChars("")), unscramble(xorChars("")), unscramble(xorChars("")), unscramble(xorChars("")), unscramble(xorChars("")), unscramble(xorChars(""))};

	static
	{
		PAGES_PREFIX=ResourceStream.of(".page");
		INDEX_PREFIX=ResourceStream.of(".index");
		META_PREFIX=ResourceStream.of(".meta");
		pool=new ObjectPool(PageLoader.class);
	}

/**
* Starts loading a resource.
* @param name Resource to load.
* @param synchronous True synchronous mode.
* @param update True to unpack the data as archive.
* @param preload True to also unpack entries marked by META_PREFIX.
* @param patchName Decryption name or null.
* @param url Base URL or null.
* @param prefix Resource name prefix (or null)
*/
	public void start(ResourceStream name, boolean synchronous, boolean update, boolean preload, ResourceStream patchName, URL url, ResourceStream prefix)
	{
		synchronized(lock)
			{
				if(started) throw new RuntimeException(messages[0]);

				started=true;
				progress=0;
			}

		source=name.copy();
		this.unpack=update;
		this.preload=preload;
		if(patchName!=null) patchSource=patchName.copy();
		if(url!=null) baseUrl=url;
		if(prefix!=null) this.prefix=prefix.copy();

		if(synchronous)
			try
				{
					load();

					synchronized(lock)
						{
							finished=true;
						}
				}
			catch(Throwable e)
				{
					synchronized(lock)
						{
							failed=true;
						}
				}
		else
			{
				TextBuilder builder=TextBuilder.obtain();
				builder.appendText(messages[1]);
				builder.append(source);
				ResourceStream theName=builder.build();
				PooledTask task=worker=PooledTask.obtainTagged(theName);
				theName.delete();

				task.execute(this);
			}
	}

	/**
	 * Unpacks a resource entry synchronously.
	 * @param name Resource name.
	 * @param entry Page entry.
	 * @param preload True to also unpack entries marked by META_PREFIX.
	 */
	public void startFromCache(ResourceStream name, DataEntry entry, boolean preload)
	{
		synchronized(lock)
			{
				if(started) throw new RuntimeException(messages[0]);

				started=true;
				progress=0;
			}

		unpack=unpack;
		this.preload=preload;

		try
			{
				storeEntry(name, entry);

				synchronized(lock)
					{
						finished=true;
					}
			}
		catch(Throwable e)
			{
				synchronized(lock)
					{
						failed=true;
					}
			}
	}

/**
* Returns true if the object is loading or loaded.
* @return True if started.
*/
	public boolean isStarted()
	{
		synchronized(lock)
			{
				return(started);
			}
	}

/**
* Returns true if loading is finished.
* @return True if finished.
*/
	public boolean isFinished()
	{
		synchronized(lock)
			{
				return(finished);
			}
	}

	/**
	 * Returns the loading progress.
	 * @return Percentage finished.
	 */
	public int getProgress()
	{
		synchronized(lock)
			{
				if(!isStarted()) return 0;
				else if(isFinished()) return 100;
				else return progress;
			}
	}

	/**
	 * Returns true if loading has failed.
	 * @return True if failed.
	 */
	public boolean isFailed()
	{
		synchronized(lock)
			{
				return failed;
			}
	}

/**
* Loads the resource from the class path, the base URL or the file system.
*/
	private void load() throws PoolableEvent
	{
		ResourceStream sourceURL=null;

		if(prefix!=null)
			{
				TextBuilder builder=TextBuilder.obtain();
				builder.append(prefix);
				builder.append(source);

				sourceURL=builder.build();
			}
		else sourceURL=source.copy();

		boolean loaded=false;

		try
			{
				ClassLoader loader=getClass().getClassLoader();

				if(loader!=null)
					{
						InputStream stream=loader.getResourceAsStream(sourceURL.toString());

						if(stream!=null)
							{
								try
									{
										readStream(stream, 0);
									}
								finally
									{
										stream.close();
									}
								loaded=true;
							}
					}
			}
		catch(PoolableEvent e)
			{
				throw new RuntimeException(messages[8]+source.toString()+messages[7]+e.toString());
			}
		catch(Throwable e)
			{
				// try the next source
			}

		if(!loaded)
			try
				{
					if(baseUrl!=null)
						{
							URL url=new URL(baseUrl, source.toString());

							URLConnection conn=url.openConnection();
							conn.setUseCaches(true);
							int length=conn.getContentLength();

							InputStream stream=conn.getInputStream();

							if(stream!=null)
								{
									try
										{
											readStream(stream, length);
										}
									finally
										{
											stream.close();
										}
									loaded=true;
								}
						}
				}
			catch(PoolableEvent e)
				{
					throw new RuntimeException(messages[8]+source.toString()+messages[7]+e.toString());
				}
			catch(Throwable e)
				{
					// try the next source
				}

		if(!loaded)
			try
				{
					FileInputStream stream=new FileInputStream(sourceURL.toString());

					if(stream!=null)
						{
							try
								{
									readStream(stream, 0);
								}
							finally
								{
									stream.close();
								}
							loaded=true;
						}
				}
			catch(PoolableEvent e)
				{
					throw new RuntimeException(messages[8]+source.toString()+messages[7]+e.toString());
				}
			catch(Throwable e)
				{
					// no source available
				}

		sourceURL.delete();

		if(!loaded) throw new PoolableEvent(messages[5]);

		synchronized(lock)
			{
				progress=100;
			}
		if(worker!=null) Thread.yield();
	}

	/**
	 * Reads data from an input stream.
	 * @param stream Input stream.
	 * @param length Data length.
	 */
	private void readStream(InputStream stream, int length) throws IOException
	{
		if(stream==null) throw new IOException(messages[5]);

		InputStream input=new BufferedInputStream(stream);

		int i=0;

		while(true)
			{
				if(i>=data.length)
					{
						byte[] temp=new byte[i+100000];
						System.arraycopy(data, 0, temp, 0, i);
						data=temp;
					}

				int size=data.length-i;
				if(size>10000) size=10000;

				int read=input.read(data, i, size);

				if(read<0) break;

				i+=read;

				int percentage=0;
				if(length>0) percentage=(int)((long)i*90/length);
				else percentage=(int)Math.min((long)i*90/1000000, 90); // estimate, if length is unknown

				synchronized(lock)
					{
						progress=percentage;
					}

				if(worker!=null) Thread.yield();
			}

		synchronized(lock)
			{
				progress=90;
			}
		if(worker!=null) Thread.yield();

		if(unpack==false)
			{
				DataEntry entry=DataEntry.copyOf(data, 0, i);
				synchronized(lock)
					{
						entries.put(source.copy(), entry);
						progress=100;
					}
			}
		else
			{
				try
					{
						if(extractEntries(null, data, i))
							{
								synchronized(lock)
									{
										progress=100;
									}
								return;
							}
					}
				catch(ZipException e)
					{
						// not a plain archive
					}

				synchronized(lock)
					{
						progress=95;
					}
				if(worker!=null) Thread.yield();

				// Try to decrypt data

				if(patchSource!=null)
					{
						BlockScrambler scrambler=BlockScrambler.obtain(500);

						length=scrambler.readHeaderLength(data);

						if(length<0) throw new PoolableEvent(messages[6]);

						if(length>=patchData.length)
							{
								patchData=new byte[length+100000];
							}

						boolean success=scrambler.decrypt(patchSource, data, patchData);

						if(!success) throw new PoolableEvent(messages[6]);

						input.close();

						scrambler.delete();

						synchronized(lock)
							{
								progress=98;
							}
						if(worker!=null) Thread.yield();

						try
							{
								if(extractEntries(null, patchData, length)==false)
									{
										throw new PoolableEvent(messages[6]);
									}
							}
						catch(ZipException e)
							{
								throw new PoolableEvent(messages[6]);
							}

						synchronized(lock)
							{
								progress=100;
							}
					}
				else throw new PoolableEvent(messages[6]);
			}
	}

	/**
	 * Extracts the ZIP entries from the buffered data.
	 * @param namePrefix Name prefix for each entry.
	 * @param buffer Data buffer.
	 * @param length Data length.
	 * @return True if the archive contained at least one entry.
	 * @exception ZipException Invalid data.
	 * @exception IOException Stream error.
	 */
	private boolean extractEntries(ResourceStream namePrefix, byte[] buffer, int length) throws ZipException, IOException
	{
		boolean valid=false;
		PooledHashtable pages=PooledHashtable.obtain();
		PooledHashtable indexes=PooledHashtable.obtain();

		InputStream input=new ZipInputStream(new ByteArrayInputStream(buffer, 0, length));
		ZipEntry zipEntry=null;

		while((zipEntry=((ZipInputStream)input).getNextEntry())!=null)
			{
				ResourceStream name=null;
				if(namePrefix!=null)
					{
						TextBuilder builder=TextBuilder.obtain();
						builder.append(namePrefix);
						builder.appendText(zipEntry.getName());
						name=builder.build();
					}
				else name=ResourceStream.of(zipEntry.getName());

				int i=0;

				while(true)
					{
						if(i>=entryData.length)
							{
								byte[] temp=new byte[i+i/2+100000];
								System.arraycopy(entryData, 0, temp, 0, i);
								entryData=temp;
							}

						int size=entryData.length-i;
						int read=input.read(entryData, i, size);

						if(read<0) break;

						i+=read;
					}

				DataEntry entry=DataEntry.copyOf(entryData, 0, i);

				if(name.contains(PAGES_PREFIX))
					{
						pages.put(name, entry);
					}
				else if(name.contains(INDEX_PREFIX))
					{
						indexes.put(name, entry);
					}
				else if(name.contains(META_PREFIX) && preload)
					{
						indexes.put(name, entry);
					}
				else synchronized(lock)
						{
							entries.put(name, entry);
						}

				if(worker!=null) Thread.yield();

				((ZipInputStream)input).closeEntry();

				valid=true;
			}

		if(valid)
			{
				// Process nested archives

				Cursor iterator=indexes.iterator();
				while(iterator.hasNext()==true)
					{
						ResourceStream sourceName=(ResourceStream)iterator.next();
						DataEntry entry=(DataEntry)indexes.get(sourceName);

						try
							{
								storeEntry(sourceName, entry);
							}
						catch(ZipException e)
							{
								// a broken nested archive is skipped
							}
						catch(IOException e)
							{
								// a broken nested archive is skipped
							}
					}
				iterator.delete();

				// Process pages; each pass must merge at least one page

				boolean changes=true;
				while(pages.isEmpty()==false)
					{
						if(changes==false)
							{
								iterator=pages.iterator();
								boolean hasCurrent=iterator.hasNext();
								throw new RuntimeException(messages[2]+namePrefix+messages[4]+pages.size()+messages[3]+(hasCurrent?iterator.next():null));
							}
						else changes=false;

						iterator=pages.iterator();

						while(iterator.hasNext()==true)
							{
								ResourceStream pageName=(ResourceStream)iterator.next();

								DataEntry page=(DataEntry)pages.get(pageName);

								byte[] pageData=page.data();
								int pageOff=0;
								int pageLen=page.length();

								byte[] mergeBuffer=patchBuffer;
								int mergeSize=0;

								ResourceStream cacheName=null;

								// Name of the base entry, terminated by 0
								TextBuilder builder=TextBuilder.obtain();
								while(pageOff<pageLen)
									{
										int i=pageData[pageOff++];
										if(i==0) break;

										builder.appendChar((char)i);
									}

								if(builder.length()!=0)
									{
										cacheName=builder.build();

										synchronized(lock)
											{
												DataEntry entry=(DataEntry)entries.get(cacheName);
												if(entry!=null)
													{
														mergeSize=entry.length();
														if(mergeBuffer.length<mergeSize)
															{
																mergeBuffer=new byte[mergeSize+10000];
															}
														System.arraycopy(entry.data(), 0, mergeBuffer, 0, mergeSize);
														entry.release();
													}
											}
									}

								if(mergeSize>0)
									{
										patchBuffer=mergeBuffer;

										int pageSize=mergeSize;

										int slash=pageName.indexOf(PAGES_PREFIX);
										if(slash>=0)
											{
												ResourceStream path=pageName.substring(0, slash);

												// Process page data

												if(path.length()!=0)
													{
														int mergeOff=0;

														while(pageOff<pageLen)
															{
																int code=pageData[pageOff++]&0xff;

																if(code==0) break;

																int pageStart=0;
																int size=0;

																if(code==1)
																	{
																		// absolute 24 bit offset and 24 bit size
																		if(pageOff+2>=pageLen) break;
																		pageStart=((pageData[pageOff++]&0xff)<<16)+((pageData[pageOff++]&0xff)<<8)+(pageData[pageOff++]&0xff);

																		if(pageStart<0 || pageStart>=pageSize || pageOff+2>=pageLen) break;

																		size=((pageData[pageOff++]&0xff)<<16)+((pageData[pageOff++]&0xff)<<8)+(pageData[pageOff++]&0xff);

																		if(size<=0 || pageStart+size>pageSize || pageOff+size>pageLen) break;
																	}
																else
																	{
																		// offset relative to the end of the previous block and 8 bit size
																		int skip=code;
																		if(skip>=254) skip-=254;
																		pageStart=mergeOff+skip;

																		if(pageStart<0 || pageStart>=pageSize || pageOff>=pageLen) break;

																		size=pageData[pageOff++]&0xff;

																		if(size<=0 || pageStart+size>pageSize || pageOff+size>pageLen) break;
																	}

																System.arraycopy(pageData, pageOff, mergeBuffer, pageStart, size);
																pageOff+=size;
																mergeOff=pageStart+size;
															}

														// Store cached page

														DataEntry merged=DataEntry.copyOf(mergeBuffer, 0, pageSize);

														synchronized(lock)
															{
																DataEntry old=(DataEntry)entries.put(path.copy(), merged);

																if(old!=null) old.delete();
															}

														page.release();
														pages.removePair(pageName);

														changes=true;

														page=null;
													}

												path.delete();
											}
									}

								if(page!=null) page.release();

								if(cacheName!=null) cacheName.delete();
							}

						iterator.delete();
					}
			}

		pages.releaseAll();
		pages.delete();
		indexes.releaseAll();
		indexes.delete();

		return valid;
	}

	/**
	 * Unpacks an archive entry, using the directory of its name as name prefix.
	 * Entry data are released.
	 * @param name Resource name.
	 * @param entry Entry.
	 */
	private void storeEntry(ResourceStream name, DataEntry entry) throws ZipException, IOException
	{
		ResourceStream namePrefix=null;

		int separator=name.lastIndexOf('/');
		int index=name.lastIndexOf('\\');
		if(index>=0 && index>separator) separator=index;
		index=name.lastIndexOf(':');
		if(index>=0 && index>separator) separator=index;

		if(separator>0)
			{
				if(separator+1<name.length()) namePrefix=name.substring(0, separator+1);
				else namePrefix=name.tail(0);
			}

		extractEntries(namePrefix, entry.data(), entry.length());

		entry.release();

		if(namePrefix!=null) namePrefix.delete();
	}

	/**
	 * Gets the resource data entries and resets the local cache.
	 * @return Entries or null.
	 */
	public PooledHashtable takeEntries()
	{
		PooledHashtable result=null;

		synchronized(lock)
			{
				result=entries;
				entries=PooledHashtable.obtain();
			}

		return result;
	}

	/**
	 * Removes and returns a resource data entry.
	 * @param name Resource name.
	 * @return Entry or null.
	 */
	public DataEntry removeEntry(ResourceStream name)
	{
		DataEntry result=null;

		synchronized(lock)
			{
				result=(DataEntry)entries.get(name);

				if(result!=null) entries.removeAndRelease(name);
			}

		return result;
	}

	/**
	 * Clears the internal entry storage and deletes all entry data.
	 */
	private void clearEntries()
	{
		synchronized(lock)
			{
				entries.releaseAll();
			}
	}

	/**
	 * Runnable method.
	 */
	public void run()
	{
		boolean reject=false;

		try
			{
				load();

				synchronized(lock)
					{
						finished=true;
					}
			}
		catch(Throwable e)
			{
				synchronized(lock)
					{
						failed=true;
					}
			}

		synchronized(lock)
			{
				reject=cancelled;
			}

		if(reject) delete();
	}

	/**
	 * Returns a new PageLoader.
	 * @return PageLoader.
	 */
	public static PageLoader obtain()
	{
		return (PageLoader)pool.acquire();
	}

	/**
	 * Returns the loader to the pool, or marks it as cancelled while it is still loading.
	 */
	public void delete()
	{
		boolean regular=true;

		synchronized(lock)
			{
				if(started && !failed && !finished)
					{
						cancelled=true;
						regular=false;
					}
			}

		if(regular)
			{
				pool.release(this);
			}
	}

	/**
	 * @see neat.system.Poolable
	 */
	public void reuse()
	{
		started=false;
		finished=false;
		failed=false;
		cancelled=false;
		unpack=false;

		entries=PooledHashtable.obtain();
	}

	/**
	 * @see neat.system.Poolable
	 */
	public void recycle()
	{
		if(worker!=null)
			{
				worker.delete();
				worker=null;
			}

		clearEntries();
		entries.delete();
		entries=null;

		if(source!=null)
			{
				source.delete();
				source=null;
			}

		if(patchSource!=null)
			{
				patchSource.delete();
				patchSource=null;
			}

		baseUrl=null;

		if(prefix!=null)
			{
				prefix.delete();
				prefix=null;
			}
	}

	/**
	 * Loads a class by ClassNotFoundException conversion to NoClassDefFoundError.
	 * @param name Class name.
	 * @return Class.
	 */
	static Class loadClass(String name)
	{
		Class result=null;

		try
			{
				result=Class.forName(name);
			}
		catch(ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}

		return result;
	}

	/**
	 * Converts a string to a character array, scrambling a single character string.
	 * @param data Input string.
	 * @return Character array.
	 */
	private static char[] xorChars(String data)
	{
		char[] chars=data.toCharArray();
		if(chars.length!=1) return chars;

		chars[0]^=91;

		return chars;
	}

	/**
	 * Unscrambles and interns a character array to a string.
	 * @param chars Input character array.
	 * @return String.
	 */
	private static String unscramble(char[] chars)
	{
		for(int i=0; i<chars.length; i++)
			{
				int chi=0;

				switch(i%5)
					{
						case 0:
							{
								chi=74;
							}
							break;
						case 1:
							{
								chi=57;
							}
							break;
						case 2:
							{
								chi=54;
							}
							break;
						case 3:
							{
								chi=90;
							}
							break;
						default:
							{
								chi=91;
							}
							break;
					}

				chars[i]^=chi;
			}

		return new String(chars).intern();
	}
}

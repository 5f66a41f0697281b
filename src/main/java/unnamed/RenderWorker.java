/*
 * Runs one background thread that turns queued SettingsData tasks into a RenderResult and hands it
 * to the NetworkHandler callback. Callers add tasks with enqueue, and the thread wakes on the
 * shared lock, takes only the newest queued task and drops the rest. processTask builds a TileSet
 * around the task's center, projects the route contours into shapes, gathers cached tiles and
 * placeholders for missing ones, adds marker and scale-bar items, dispatches the result and, when
 * tiles are missing, passes the tile ids to SyncWorker. Much state is static and shared with
 * TileProjection, CacheRecord and GridSettings, so a task depends on the mode set when it was
 * queued.
 */
package unnamed;

public final class RenderWorker implements Runnable
{
	/**
	 * Created eagerly; initialize fills in its collaborators later.
	 */
	private static RenderWorker instance = new RenderWorker();
	public static RenderWorker getInstance() { return instance; }
	
	/**
	 * Only the first call takes effect, because it is keyed on factory being null; later calls
	 * keep the first callback, factory and renderer. processTask relies on the callback, renderer
	 * and factory set here, and on the pools set up from the factory.
	 */
	public static void initialize(NetworkHandler callback, GeometryFactory factory, MapRenderer renderer, ObjectStore store1, ObjectStore store2, ObjectStore store3)
	{		
		if (instance.factory == null)
		{
			instance.callback = callback;
			instance.factory = factory;
			instance.renderer = renderer;
			
			SyncWorker.start(store1, store2, store3);
			
			ObjectPools.init(factory);
			TableHolder.init();
		}
	}
	
	public NetworkHandler callback;
	private GeometryFactory factory;
	private MapRenderer renderer;
	
	/**
	 * Set by startWorker and cleared by stop; the run loop exits once it is false.
	 */
	private boolean running = false;
	/**
	 * Tasks waiting for the worker, guarded by lock. Only the last element is ever processed, so
	 * the queue acts as a latest-wins slot.
	 */
	private java.util.Vector queue = new java.util.Vector();
	private Object lock = new Object();
	private SettingsData currentTask = null;
	private int zoomLevel = 0;
	
	private TileSet tileSet;
	
	/**
	 * Re-queues the last task that processTask began, but only when nothing else is waiting, so a
	 * newer task is never displaced. Does nothing before the first task has been processed,
	 * because pendingTask is still null then.
	 */
	public final void submitPending() 
	{
		synchronized (lock)
		{				
			if (queue.size() == 0 && pendingTask != null)
			{
				queue.addElement(pendingTask);
				lock.notify();	
			}			
		}	
	}
	
	/**
	 * Set at the start of processTask to the task being drawn; submitPending reuses it for a
	 * redraw.
	 */
	private SettingsData pendingTask = null;
	
	private static boolean enabled = true;
	private static boolean forceRedraw = false;
	public static boolean antialias = true;
	public static boolean smoothing = false;
	public static boolean hiDpi = true;
	
	private int lastIndex = -1;
	
	private RenderWorker()
	{
		
	}
	
	/**
	 * The static tables are switched by mercatorTiles at queue time, not when the task runs, so they
	 * affect any task still waiting. Returns the queue length after adding, counting from 1.
	 */
	public final int enqueue(SettingsData task)
	{
		// Tile mode uses a 64-pixel tile size with caching enabled; the other mode uses 100 with
		// caching disabled. The switch runs on the caller's thread, outside the lock.
		if (SettingsData.mercatorTiles)
		{
			CacheRecord.sizeTable = CacheRecord.blockSizes;
			TileProjection.zoomScales = TileProjection.tileSizes;
			TileProjection.zoomStepFactors = TileProjection.tileStepFactors;
			CacheRecord.tilePixelSize = 64;
			CacheRecord.enabled = true;
		}
		else
		{
			CacheRecord.sizeTable = CacheRecord.gridTileSizes;
			TileProjection.zoomScales = TileProjection.pixelScales;
			TileProjection.zoomStepFactors = TileProjection.pixelStepFactors;
			CacheRecord.tilePixelSize = 100;
			CacheRecord.enabled = false;
		}
		
		int index = 0;
		
		synchronized (lock)
		{
			queue.addElement(task);
			index = queue.size();		
			// Wakes the worker if it is waiting in run; a task added while the worker draws is
			// picked up on its next pass.
			lock.notify();
		}
		
		return index;
	}
	
	/**
	 * Repeated calls while running start no second thread; after stop, a call starts a new one.
	 */
	public final void startWorker()
	{
		if (!running)
		{
			running = true;
			Thread thread = new Thread(this);
			thread.start();
		}
	}
	
	/**
	 * running is cleared before notifying so that a waiting worker wakes, sees false and returns;
	 * a worker busy in processTask finishes that task and leaves at the next loop check.
	 */
	public final void stop()
	{
		running = false;
		
		synchronized (lock)
		{
			lock.notify();	
		}	
	}
	
	/**
	 * Writes shared static view fields that later tasks read for tile sets and marker positions.
	 * zoomOutMarker keeps the width from when it was first created.
	 */
	public static void setViewport(int viewOffsetX, int viewOffsetY, int sizeX, int sizeY)
	{
		GlobalCounters.viewOffsetX = viewOffsetX;
		GlobalCounters.viewOffsetY = viewOffsetY;
		GridSettings.SIZE_X = sizeX;
		GridSettings.SIZE_Y = sizeY;
	}
	
	public void run()
	{
		while (running)
		{
			try
			{
				synchronized (lock)
				{	
					// Reset on each pass so the check after the lock only sees a task taken in
					// this pass.
					currentTask = null;
					
					// The loop guard covers spurious wakeups; an interrupt is ignored and the wait
					// resumes.
					while (queue.size() == 0 && running)
					{
						try
						{
							lock.wait();
						}
						
						catch (InterruptedException e)
						{
							
						}
					}
					
					if (!running)
					{
						return;
					}					
					
					// Only the newest task is taken and all older ones are dropped. For example,
					// tasks A, B and C queued during one draw leave only C to be drawn next.
					if (queue.size() > 0)
					{
						int queueSize = queue.size();
						currentTask = (SettingsData)queue.lastElement();
						queue.removeAllElements();
					}	
				}
							
				// Runs outside the lock so enqueue callers are not blocked while drawing.
				if (currentTask != null)
				{
					processTask(currentTask);
				}
			}
			catch (Throwable t)
			{
				// Any Throwable is logged and the loop continues, so one failing task does not end
				// the thread.
				Logger.ErrorLog.log(t);
			}
		}				
	}
	
	/**
	 * Fills result.pending with one entry per tile id in the current TileSet: either the
	 * CacheRecord positioned on screen, or a placeholder for a tile without data. Placeholders go
	 * to the front and records to the back.
	 */
	private void collectTiles(int level, int tilePixels, RenderResult result)
	{
		// check missing tiles
		
		result.pending = new java.util.Vector();
		
		int count = 0;
		
		long[] tiles = tileSet.tiles.ids();
		
		for (int i = 0; i < tiles.length; i++)
		{
			CacheRecord record = SyncWorker.loadRecord(tiles[i], level);
			
			// A record without data gets a placeholder and is not itself added.
			if (record.data == null)
			{
				addTileCorners(tiles[i], level, tilePixels, result.pending);
			}
			else
			{
				// In tile mode the record's position comes from the tile's pixel position
				// converted by pixelToTile; offset and flags take the x and y of that result.
				if (CacheRecord.enabled)
				{
					int[] pixels = new int[2];			
					MercatorProjection.unpackToPixels(tiles[i], level, pixels);
					
					int[] nw = new int[2];
					TileProjection.pixelToTile(pixels, level, GridSettings.SIZE_X, GridSettings.SIZE_Y, nw);
						
					record.offset = nw[0];
					record.flags = nw[1];
				}
				else
				{
					// Otherwise the tile center and the corner half a tile back are projected, and
					// the smaller x and the smaller y of the two are used. For example, tilePixels
					// 100 at pixel position 500,300 projects 550,350 and 450,250.
					int[] center = new int[] { (int)MapData.toPixelX(tiles[i], level, tilePixels) + tilePixels / 2, (int)MapData.toPixelY(tiles[i], level, tilePixels) + tilePixels / 2 };
					int[] start = new int[] { (int)MapData.toPixelX(tiles[i], level, tilePixels) - tilePixels / 2, (int)MapData.toPixelY(tiles[i], level, tilePixels) - tilePixels / 2 };
				
					int[] point1 = TileProjection.projectPointArray(center, 0);
					int[] point2 = TileProjection.projectPointArray(start, 0);
					
					record.offset = Math.min(point1[0], point2[0]);
					record.flags = Math.min(point1[1], point2[1]);
				}
			
				result.pending.addElement(record);
				
				count++;
			}
		}
		
		// count includes only tiles with data, so any placeholder makes tilesMissing true; an
		// empty tile set gives false.
		result.tilesMissing = count != tiles.length;
	}
	
	private int tileSize = 10;
	
	/**
	 * Scratch vectors of buildSegments and buildShape, cleared on each use, so their contents
	 * belong only to the latest call.
	 */
	public java.util.Vector mergedSegments = new java.util.Vector();
	public java.util.Vector splitPoints = new java.util.Vector();
	
	/**
	 * Builds the full RenderResult for one task on the worker thread. An exception anywhere is
	 * logged and the result is then not dispatched.
	 */
	private void processTask(SettingsData task)
	{
		try
		{	
		    // Reset for each task; buildShape reads it to decide whether widths are scaled by
		    // zoom.
		    TileProjection.perspectiveEnabled = false;
			
			// Recorded before any drawing step, so submitPending can repeat this task even if it
			// fails partway.
			pendingTask = task;
		
			ObjectPools.reset();		
	
			// quantity is overwritten on the task itself, so tileSize is always 10 here.
			task.quantity = 10;
			tileSize = task.quantity;			
			
			// Active tasks use the zoom-dependent scale with smoothing off; inactive ones use a
			// fixed scale with smoothing on and also get a scale bar further down.
			if (task.active)
			{
				TileProjection.useFixedScale = false;
				
				smoothing = false;
			}
			else
			{
				TileProjection.useFixedScale = true;
				
				smoothing = true;
			}	
			
			int zoom = 0;
			
			// The zoom is copied into TileProjection before any projection in this task, so every
			// projected point uses it.
			zoomLevel = task.mapZoom;
			TileProjection.zoomIndex = task.mapZoom;
			zoom = task.mapZoom;		
			
			if (task.items != null)
			{
				java.util.Vector list = new java.util.Vector();
				
				for (int i = 0; i < task.items.size(); i++)
				{
					list.addElement(task.items.elementAt(i));
				}
			}			
			
			// Tile pixel size for this zoom from the table chosen at enqueue; mapZoom must be a
			// valid index into sizeTable.
			int tileSizePixels = CacheRecord.sizeTable[task.mapZoom];
			
			// Must run before shapes are built and tiles collected, since both read tileSet.
			setupTileSet(TileProjection.projection, task.centerLat, task.centerLon, task.mapZoom);
			
			RenderResult result = new RenderResult();
			
			// Receives the marker, notifier and scale-bar items added below.
			result.closed = new java.util.Vector();
			
			java.util.Vector segments = new java.util.Vector();
		
			if (task.payload != null)
			{
				// Only nodes within 10 of step are drawn. For example, step 3 with 8 nodes gives
				// the range 0..8 after clamping. With wholeRoute set, all nodes are drawn.
				int lowerBound = task.step - 10;
				int upperBound = task.step + 10;
				
				if (task.wholeRoute)
				{
					lowerBound = 0;
					upperBound = task.payload.getSegmentCount();
				}		
				
				if (lowerBound < 0)
				{
					lowerBound = 0;
				}
				
				if (upperBound > task.payload.getSegmentCount())
				{
					upperBound = task.payload.getSegmentCount();
				}				
				
				// Null nodes, null part arrays and null contours are skipped.
				for (int p = lowerBound; p < upperBound; p++)
				{
					RouteNode node = task.payload.getSegment(p);
					
					if (node == null || node.parts == null)
					{
						continue;
					}
			
					for (int t = 0; t < node.parts.length; t++)
					{
						Contour link = node.parts[t];
						
						if (link == null)
						{
							continue;
						}
						
						segments.addElement(link);
					}						
				}
			}		
			
			// With wholeRoute set, the route is drawn as one outline layer; otherwise it is drawn as
			// merged per-segment shapes.
			result.active = task.wholeRoute ? buildOutline(segments, zoom) : buildSegments(segments, antialias, zoom);	
			
			// Runs after the route shapes are built, so result.pending is ready by the time the
			// result is dispatched.
			collectTiles(task.mapZoom, tileSizePixels, result);

			if (task.payload != null)
			{
				int[] originPoint = new int[] { task.startLat, task.startLon };

				// A marker is added only when tileSet.contains returns false and the projection
				// returns a point; the origin's x is then shifted by 5.
				if (!tileSet.contains(originPoint))
				{
					int[] point = TileProjection.projectPointArray(originPoint, 0);
					
					if (point != null)
					{
						Notifier notifier = new Notifier(renderer, 2);
						notifier.type = 3;
	
						point[0] += 5;
						notifier.data = point;
						result.closed.addElement(notifier);					
					}	
				}
				
				// A destination with latitude 0 or longitude 0 counts as absent and gets no
				// marker.
				if (task.endLat != 0 && task.endLon != 0)
				{
					int[] destinationPoint = new int[] { task.endLat, task.endLon };
					
					if (!tileSet.contains(destinationPoint))
					{
						int[] point = TileProjection.projectPointArray(destinationPoint, 0);
						
						if (point != null)
						{
							Notifier notifier = new Notifier(renderer, 7);
							notifier.type = 3;
		
							point[0] += 5;
							notifier.data = point;
							result.closed.addElement(notifier);					
						}
					}					
				}
				
				// The first point of the first contour of segment 0 gets its own marker; each link
				// in that chain is checked, so an empty route adds nothing.
				if (task.wholeRoute)
				{
					RouteNode node = task.payload.getSegment(0);
					
					if (node != null && node.parts != null && node.parts.length > 0 && node.parts[0] != null && node.parts[0].pointCount() > 0)
					{
						int x = node.parts[0].getX(0);
						int y = node.parts[0].getY(0);
					
						int[] startPoint = new int[] { x, y };

						if (!tileSet.contains(startPoint))
						{
							int[] point = TileProjection.projectPointArray(startPoint, 0);
							
							if (point != null)
							{
								Notifier notifier = new Notifier(renderer, 6);
								notifier.type = 3;
			
								notifier.data = point;
								result.closed.addElement(notifier);					
							}	
						}						
					}					
				}
			}
			
			// The heading travels in the flags field of the GPS notifier.
			if (task.showGps)
			{
				int[] gpsPoint = new int[] { task.gpsLat, task.gpsLon };
				
				if (!tileSet.contains(gpsPoint))
				{
					int[] point = TileProjection.projectPointArray(gpsPoint, 0);
					
					if (point != null)
					{
						Notifier notifier = null;
						
						notifier = new Notifier(renderer, 0);
						notifier.flags = task.heading;
						notifier.data = point;
						result.closed.addElement(notifier);			
					}	
				}
			}
			
			if (task.showCursor)
			{
				int[] cursorPoint = new int[] { task.cursorLat, task.cursorLon };
			
				if (!tileSet.contains(cursorPoint))
				{
					int[] point = TileProjection.projectPointArray(cursorPoint, 0);
					
					
					if (point != null)
					{
						Notifier notifier = null;
						
						notifier = new Notifier(renderer, 1);
						notifier.data = point;
						result.closed.addElement(notifier);			
					}	
				}
			}
			
			// The circle is added only below zoom 5, regardless of tileSet.contains, and before
			// the place marker itself.
			if (task.showPlace && task.mapZoom < 5)
			{
				if (task.showCircle)
				{
					int[] point = TileProjection.projectPointArray(new int[] { task.placeLat, task.placeLon }, 0);
					
					Notifier notifier = new Notifier(renderer, 10, null);
					// The value is halved once per zoom level. For example, circleRadius 80 at mapZoom 2
					// gives 20.
					notifier.left = task.circleRadius >> task.mapZoom;
					notifier.right = task.circleColor;
					notifier.data = point;
					result.closed.addElement(notifier);			
				}
			}
			
			if (task.showPlace)
			{
				int[] placePoint = new int[] { task.placeLat, task.placeLon };

				if (!tileSet.contains(placePoint))
				{
					int[] point = TileProjection.projectPointArray(placePoint, 0);
					
					if (point != null)
					{
						Notifier notifier = null;
						
						// showCircle picks the kind of place marker; both kinds carry placeName.
						if (task.showCircle)
						{
							notifier = new Notifier(renderer, 9, task.placeName);
						}
						else
						{
							notifier = new Notifier(renderer, 8, task.placeName);
						}
						
						notifier.type = 36;
						notifier.data = point;
						result.closed.addElement(notifier);			
					}	
				}
			}

			// The zoom markers are created once and reused by every later task. Zoom-in shows
			// above zoom 0, and zoom-out below the last index of sizeTable; for example, with 6
			// sizes, zoom 5 gets zoom-in only.
			if (task.mapZoom > 0)
			{
				if (zoomInMarker == null)
				{
					zoomInMarker = new Notifier(renderer, 3);
					zoomInMarker.type = 20;
					zoomInMarker.data = new int[] { 0, 0 };
				}
				
				result.closed.addElement(zoomInMarker);
			}
			
			if (task.mapZoom < CacheRecord.sizeTable.length - 1)
			{
				if (zoomOutMarker == null)
				{
					zoomOutMarker = new Notifier(renderer, 4);
					zoomOutMarker.type = 24;
					// Its x is the viewport width when first created; later setViewport calls do
					// not move it.
					zoomOutMarker.data = new int[] { GridSettings.SIZE_X, 0 };
				}
				
				result.closed.addElement(zoomOutMarker);
			}			
			
			if (!task.active)
			{
				// The period doubles per zoom level: mapZoom 3 gives 20 << 3 = 160.
				int period = 20 << task.mapZoom;
			
				ItemHandler scaleBar = new ItemHandler(renderer, 20, period);
				result.closed.addElement(scaleBar);
			}
			
			// The result is dispatched before missing tiles are requested, so a first draw can
			// show placeholders.
			callback.dispatchEvent(task, result);			
			
			// The whole tile set, not only the ids without data, goes to SyncWorker, with a third
			// argument that depends on the mode.
			if (result.tilesMissing)
			{
				long[] tiles = tileSet.tiles.ids();
				
				int scale = 1239;
				
				if (CacheRecord.enabled)
				{
					scale = 1301;
				}
				
				SyncWorker.instance.enqueue(tiles, task.mapZoom, scale);
			}
		}
		catch (Exception e)
		{
			Logger.ErrorLog.log(e);
		}
	}
	
	/**
	 * Resets the heading to 0, centers the projection on the task's center and builds a TileSet
	 * for the current screen size at this level. GridSettings is read here, so viewport changes
	 * take effect from the next task.
	 */
	private void setupTileSet(PositionState state, int x, int y, int level)
	{
		state.setHeading(0);
		state.setPosition(x, y, CacheRecord.enabled);
		
		tileSet = new TileSet(x, y, GridSettings.SIZE_X, GridSettings.SIZE_Y, level);
	}
	
	/**
	 * Collects the projected points of all contours into a single route layer and returns a
	 * one-element vector. When tileSet.lookup returns null for a contour, the contour's own coords
	 * become one piece, so every contour is tried.
	 */
	private java.util.Vector buildOutline(java.util.Vector items, int zoom)
	{
		if (items == null) return null;
		
		java.util.Vector result = new java.util.Vector();
		
		Overlay layer = factory.createRouteLayer(zoom);		
		
		for (int p = 0; p < items.size(); p++)
		{
			Contour link = (Contour)items.elementAt(p);
			
			java.util.Vector segments = tileSet.lookup(link);			
		
			if (segments == null) 
			{
				java.util.Vector segment = new java.util.Vector();
				segment.addElement(link.coords);
				segments = new java.util.Vector();
				segments.addElement(segment);
			}
			
			for (int s = 0; segments != null && s < segments.size(); s++)
			{
				java.util.Vector segment = (java.util.Vector)segments.elementAt(s);
						
				for (int i = 0; segment != null && i < segment.size(); i++)
				{	
					int[] source = (int[])segment.elementAt(i);
					
					if (source == null || source.length <= 1) { continue; }
					
					// Each failed projection is followed at once by releaseIntArray3, before any
					// other array is taken.
					int[] point = ObjectPools.obtainIntArray3();
					
					// Every pooled array that is not kept is matched by releaseIntArray3.
					if (source != null && TileProjection.projectPoint(source, 0, point))
					{
						layer.paths.addElement(point);
					}
					else
					{
						ObjectPools.releaseIntArray3();
					}
				}			
			}
		}
		
		result.addElement(layer);
		
		return result;
	}
	
	/**
	 * Gathers the lookup pieces of each contour, joins pieces whose ends meet closely, and turns
	 * each remaining piece into one shape. Unlike buildOutline, contours without a lookup result
	 * are left out.
	 */
	private java.util.Vector buildSegments(java.util.Vector items, boolean flag, int zoom)
	{
		if (items == null) return null;
		
		mergedSegments.removeAllElements();

		for (int p = 0; p < items.size(); p++)
		{
			Contour item = (Contour)items.elementAt(p);
			
			if (item == null) { continue; }
			
			java.util.Vector itemSegments = tileSet.lookup(item);
			
			if (itemSegments == null) { continue; }
			
			for (int i = 0; i < itemSegments.size(); i++)
			{
				mergedSegments.addElement(itemSegments.elementAt(i));
			}
		}
		
		if (mergedSegments.size() > 0)
		{
			// Every later piece whose first point is within 2 of merged's last point on both axes
			// is appended to merged without its first point and then removed; i-- keeps the index
			// on the element that slides into the gap. For example, a piece ending at 10,10 joins
			// one starting at 12,9 but not one starting at 13,10.
			java.util.Vector merged = (java.util.Vector)mergedSegments.elementAt(0);
			
			for (int i = 1; i < mergedSegments.size(); i++)
			{
				java.util.Vector nextSegment = (java.util.Vector)mergedSegments.elementAt(i);
				
				int[] lastPoint = (int[])merged.lastElement();
				int[] firstPoint = (int[])nextSegment.firstElement();
				
				if (java.lang.Math.abs(lastPoint[0] - firstPoint[0]) < 3 && java.lang.Math.abs(lastPoint[1] - firstPoint[1]) < 3)
				{
					for (int j = 1; j < nextSegment.size(); j++)
					{	
						merged.addElement(nextSegment.elementAt(j));
					}
					
					nextSegment.removeAllElements();
					
					mergedSegments.removeElementAt(i);
					
					i--;
				}
			}
		}	
		
		java.util.Vector result = new java.util.Vector();	
		
		for (int i = 0; i < mergedSegments.size(); i++)
		{
			java.util.Vector mergedSegment = (java.util.Vector)mergedSegments.elementAt(i);

			// flag decides whether buildShape makes a widened VectorHolder or a plain LineStroke.
			Consumer shape = buildShape(mergedSegment, 0, true, flag, 301, (byte)0x00);
			
			result.addElement(shape);
		}
		
		return result;
	}
	
	/**
	 * Removes consecutive duplicate points from segment in place, then builds either a widened
	 * shape with center, left and right lines, or, without antialias, a polyline of projected
	 * points. borderColor is passed to projectPoint for every point.
	 */
	private Consumer buildShape(java.util.Vector segment, int borderColor, boolean dirty, boolean antialias, int size, byte kind)
	{
		for (int i = 1; i < segment.size(); i++)
		{
			int[] point0 = (int[])segment.elementAt(i - 1);
			int[] point1 = (int[])segment.elementAt(i);
			
			// i-- rechecks the new neighbour, so a run of equal points shrinks to one; for
			// example, A A A B becomes A B.
			if (point0[0] == point1[0] && point0[1] == point1[1])
			{
				segment.removeElementAt(i);
				
				i--;
			}
		}	
	
		if (antialias)
		{			
			int width = 1;
			
			width = RoadPalette.widthFor(kind, size);			
			
			if (!TileProjection.perspectiveEnabled)
			{
				// Addition binds tighter than shift, so this computes width << (2 + mapZoom) >>
				// 4. For example, width 4 at mapZoom 1 gives 32 >> 4 = 2.
				width = (width << 2 + currentTask.mapZoom) >> 4;
			}
			
			// Cleared so subdivide fills it for this segment only; the loop below reads its
			// entries as pairs at 2i and 2i+1.
			splitPoints.removeAllElements();
			
			TileSet.subdivide(segment, width, splitPoints);
					
			VectorHolder shape = ObjectPools.obtainList(splitPoints.size());
			
			shape.dirty = dirty;
			shape.kind = kind;
			
			// With three or fewer split points, no points are added to the shape.
			if (splitPoints.size() > 3)
			{
				// Runs once per complete pair, so an odd trailing point is ignored; for example, 7
				// split points give i from 0 to 2.
				for (int i = 0; 2 * i + 1 < splitPoints.size(); i++)
				{
					int[] point0 = ObjectPools.obtainIntArray3();
					
					if (TileProjection.projectPoint((int[])segment.elementAt(i), borderColor, point0))
					{
						shape.centerLine.addElement(point0);
					}
					else
					{
						ObjectPools.releaseIntArray3();
					}
					
					int[] point1 = (int[])splitPoints.elementAt(2 * i);
						
					point1 = ObjectPools.obtainIntArray3();
					
					if (TileProjection.projectPoint((int[])splitPoints.elementAt(2 * i), borderColor, point1))
					{
						shape.leftLine.addElement(point1);
					
						int[] point2 = ObjectPools.obtainIntArray3();
						
						// Entries in leftLine and rightLine stay paired. If the second point fails to
						// project, the matching leftLine entry is removed.
						if (TileProjection.projectPoint((int[])splitPoints.elementAt(2 * i + 1), borderColor, point2))
						{
							shape.rightLine.addElement(point2);
						}
						else
						{
							ObjectPools.releaseIntArray3();
							
							shape.leftLine.removeElementAt(shape.leftLine.size() - 1);
						}
					}
				}
			}
			
			return shape;
		}
		else
		{
			// Every point that projects is kept in order; a failed one returns its pooled array.
			LineStroke shape = factory.createPolyline(size, kind);

			for (int i = 0; i < segment.size(); i++)
			{					
				int[] point = ObjectPools.obtainIntArray3();
			
				if (TileProjection.projectPoint((int[])segment.elementAt(i), borderColor, point))
				{
					shape.points.addElement(point);
				}
				else
				{
					ObjectPools.releaseIntArray3();
				}
			}
			
			return shape;
		}
	}
	
	/**
	 * Created on first use in processTask and reused by every later task.
	 */
	public Notifier zoomInMarker = null;
	public Notifier zoomOutMarker = null;
	
	/**
	 * Builds a four-corner placeholder for a tile without data and puts it at the front of result.
	 * In tile mode the corners are the tile's top-left position plus SIZE_Z on each axis;
	 * otherwise the corners half a tile around the pixel position are projected. For example,
	 * 500,300 with tileSize 100 gives 450,250, 450,350, 550,350 and 550,250.
	 */
	private void addTileCorners(long tile, int level, int tileSize, java.util.Vector result)
	{
		// Eight arrays are taken here, and all eight are released at the end. In mercatorTiles mode point0
		// to point3 go unused.
		int[] point0 = ObjectPools.obtainIntArray3();
		int[] point1 = ObjectPools.obtainIntArray3();
		int[] point2 = ObjectPools.obtainIntArray3();
		int[] point3 = ObjectPools.obtainIntArray3();

		int[] p0 = ObjectPools.obtainIntArray3();
		int[] p1 = ObjectPools.obtainIntArray3();
		int[] p2 = ObjectPools.obtainIntArray3();
		int[] p3 = ObjectPools.obtainIntArray3();
	
		if (SettingsData.mercatorTiles)
		{	
			int[] pixels = new int[2];			
			MercatorProjection.unpackToPixels(tile, level, pixels);
			
			int[] nw = new int[2];
			TileProjection.pixelToTile(pixels, level, GridSettings.SIZE_X, GridSettings.SIZE_Y, nw);
			p0[0] = nw[0];
			p0[1] = nw[1];				
			p1[0] = nw[0];
			p1[1] = nw[1] + GridSettings.SIZE_Z;
			p2[0] = nw[0] + GridSettings.SIZE_Z;
			p2[1] = nw[1] + GridSettings.SIZE_Z;
			p3[0] = nw[0] + GridSettings.SIZE_Z;
			p3[1] = nw[1];
		}
		else
		{			
			int x = (int)MapData.toPixelX(tile, level, tileSize);			
			int y = (int)MapData.toPixelY(tile, level, tileSize);			
			
			point0[0] = x - tileSize / 2;
			point0[1] = y - tileSize / 2;				
			point1[0] = x - tileSize / 2;
			point1[1] = y + tileSize / 2;				
			point2[0] = x + tileSize / 2;
			point2[1] = y + tileSize / 2;
			point3[0] = x + tileSize / 2;
			point3[1] = y - tileSize / 2;
			
			TileProjection.projectPoint(point0, 0, p0);
			TileProjection.projectPoint(point1, 0, p1);
			TileProjection.projectPoint(point2, 0, p2);
			TileProjection.projectPoint(point3, 0, p3);
		}
		
		// Corner values are copied into the shape, so returning the pooled arrays afterwards
		// leaves the shape intact.
		PathBase shape = factory.createTilePlaceholder();
		shape.points[0][0] = p0[0];
		shape.points[0][1] = p0[1];
		shape.points[1][0] = p1[0];
		shape.points[1][1] = p1[1];
		shape.points[2][0] = p2[0];
		shape.points[2][1] = p2[1];
		shape.points[3][0] = p3[0];
		shape.points[3][1] = p3[1];				
		
		// Inserting at 0 places placeholders ahead of cached records, the latest placeholder
		// first.
		result.insertElementAt(shape, 0);		
	
		for (int i = 0; i < 8; i++)
		{
			ObjectPools.releaseIntArray3();
		}			
	}	
}

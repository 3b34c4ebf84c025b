/*
 * Wraps one BitTorrent-style transfer, run through DeliveryManager in its own thread, and reports
 * its progress. A constructor records settings and the start time. run builds the DeliveryManager
 * and moves status from Initializing to Downloading or an error text; requested builds it on
 * demand or asks it to download for play. The getters poll the manager's coordinator and cache the
 * values in fields, which are returned as they stand while no manager or coordinator exists, and
 * shutdown halts each component. As a CoordinatorListener it receives piece events and passes the
 * measured speed to its own listener.
 */
package com.mm.mmsapi;

import com.mm.delivery.CoordinatorListener;
import com.mm.delivery.DeliveryManager;
import com.mm.delivery.Peer;
import com.mm.delivery.PeerCoordinator;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * This class provides an interface to delivery library interface for transport package.
 */
public class DeliveryController extends Thread implements CoordinatorListener  
{
	private static Logger logger = Logger.getLogger(DeliveryController.class);

	public final String ident = "$Id: DeliveryController.java,v 1.6 2009-06-20 14:16:18 devuser Exp $";
	//these are same to the DeliveryManager
	private byte[] torrent;
	private DeliveryManager snark;

	private File root;
	private int avatarId;
	private int deviceId;

	private long downloaded;
	private long httpDownloaded;
	private int peerCount;
	private long uploaded;
	private long lastUpload;
	private long lastDownload;
	private long left;
	private short retries;
	private long availableBuffer;
	private long startTime;
	private double duration;
	/**
	 * Starts at 128000 and is replaced on each pieceDownloaded call; readyToPlay weighs it against
	 * the playback rate.
	 */
	private int bps = 128000;  //bits per second estimated
	private long tempId;

	private DeliveryControllerListener listener;
	/**
	 * Passed to DeliveryManager only for roles other than DEV0; requested always uses 0x01 when it
	 * creates the manager.
	 */
	private short partialRequest;
	private String[] exclusionList;
	private String cdnURL;
	private boolean serving;
	private short uploadEnabled;

	/**
	 * Holds one of the constants below, or ERROR followed by the exception message and stack trace
	 * text.
	 */
	private String status;

	public static final String INITIALIZING = "Initializing";
	public static final String DOWNLOADING = "Downloading";
	public static final String SERVING = "Serving";
	public static final String ERROR = "Error";
	public static final String STOPPED = "Stopped";
	public static final String DENIED = "Denied";

	//identifies i am gen0, seeder, consumer
	public int whoAmI;

	//range of BitTorrent ports
	private static int portBegin = Constants.MIN_BT_PORT;
	/**
	 * Static, so the range is shared by all controllers; each one picks it up when its
	 * DeliveryManager is built, not at construction.
	 */
	private static int portEnd = Constants.MAX_BT_PORT;


	public DeliveryController(ThreadGroup threadGroup,byte[] torrent, int whoAmI, File root, int avatarId, int deviceId, double duration, DeliveryControllerListener listener)
	{
		// The shorter constructors forward to the full one. Unless given, they default to
		// partialRequest 0x01, no exclusion list, no CDN URL, not serving and uploads off (0).
		this(threadGroup,torrent,whoAmI,root,avatarId,deviceId,duration,listener,(short)0x01,null, null, false, (short)0x0);
	}
	
	public DeliveryController(ThreadGroup threadGroup,byte[] torrent, int whoAmI, File root, int avatarId, int deviceId, double duration, DeliveryControllerListener listener, boolean serving, short uploadEnabled)
	{
		this(threadGroup,torrent,whoAmI,root,avatarId,deviceId,duration,listener,(short)0x01,null, null, serving, uploadEnabled);
	}
	
	public DeliveryController(ThreadGroup threadGroup,byte[] torrent, int whoAmI, File root, int avatarId, int deviceId, double duration, DeliveryControllerListener listener, short partialRequest, String[] exclusionList)
	{
		this(threadGroup,torrent,whoAmI,root,avatarId,deviceId,duration,listener,partialRequest,exclusionList, null, false, (short)0x0);
	}
	
	public DeliveryController(ThreadGroup threadGroup,byte[] torrent, int whoAmI, File root, int avatarId, int deviceId, double duration, DeliveryControllerListener listener, String cdnURL, short uploadEnabled)
	{
		this(threadGroup,torrent,whoAmI,root,avatarId,deviceId,duration,listener,(short)0x01,null, cdnURL, false, uploadEnabled);
	}
	
	public DeliveryController(ThreadGroup threadGroup,byte[] torrent, int whoAmI, File root, int avatarId, int deviceId, double duration, DeliveryControllerListener listener, short partialRequest, String[] exclusionList, String cdnURL, boolean serving, short uploadEnabled)
	{
	       super(threadGroup,"DeliveryController");
		logger.debug("initiating delivery controller for " + avatarId);
		this.status = INITIALIZING;
		this.torrent = torrent;
		this.whoAmI = whoAmI;
		this.root = root;
		this.avatarId = avatarId;
		this.deviceId = deviceId;
		retries = 0;
		// Marks the start of the five-minute window return_status uses to flag a download as
		// denied.
		startTime = System.currentTimeMillis();
		this.duration = duration;

		this.listener = listener;
		this.partialRequest = partialRequest;
		this.exclusionList = exclusionList;
		this.cdnURL = cdnURL;
		this.serving = serving;
		this.httpDownloaded = 0;
		peerCount = 0;

		this.uploadEnabled = uploadEnabled;
	}

	//set range for available BT ports
	public static void setBTPorts(int begin, int end)
	{
		portBegin = begin;
		portEnd = end;
	}
	
	//get range for available BT ports
	public static int[] getBTPorts()
	{
		return new int[] {portBegin,portEnd};
	}

	public void run()
	{
		try
		{
			//gen0 uses the plain DeliveryManager without partial/exclusion/cdn settings
			if(whoAmI == Constants.I_AM_DEV0)
				snark = new DeliveryManager(torrent, this, root, portBegin, portEnd );
			else
				snark = new DeliveryManager(torrent, this, root, portBegin, portEnd, partialRequest, exclusionList,cdnURL,serving, uploadEnabled);
			// Reached only if the constructor did not throw; on failure snark keeps its previous
			// value and status takes the error text.
			status = DOWNLOADING;
		}
		catch(java.net.UnknownHostException e)
		{
			logger.error("Snark said: "+ e);
			status = ERROR + " : " + e.getMessage() + " : " + com.mm.util.MMException.getStackTraceInString(e);
		}
		catch(java.lang.RuntimeException e)
		{
			logger.error("Snark said: "+ e);
			status = ERROR + " : " + e.getMessage() + " : " + com.mm.util.MMException.getStackTraceInString(e);
		}
	}

	public void requested()
	{
		try
		{
			// Creates the manager here if run has not built one yet or failed to; otherwise the
			// existing manager is told to download for playback.
			if(snark==null)
			{
				snark = new DeliveryManager(torrent, this, root, portBegin, portEnd, (short)0x01, exclusionList, cdnURL, serving, uploadEnabled);
				status = DOWNLOADING;
			}
			else
				snark.downloadForPlay();
			
			
		}
		catch(java.net.UnknownHostException e)
		{
			logger.error("Snark said: "+ e);
			status = ERROR + " : " + e.getMessage() + " : " + com.mm.util.MMException.getStackTraceInString(e);
		}
		catch(java.lang.RuntimeException e)
		{
			logger.error("Snark said: "+ e);
			status = ERROR + " : " + e.getMessage() + " : " + com.mm.util.MMException.getStackTraceInString(e);
		}
	}

	public boolean isActive()
	{
		if(this.status != STOPPED)
			return true;
		else
			return false;
	}
	
	
	/**
	 * Example: a 10,000,000-byte file with 10,000,000 left, 0 downloaded and 301 seconds since
	 * construction sets status to DENIED and returns "Denied : DownloadFailsWithSnark".
	 */
	public String return_status()
	{
		//here we return the string showing the current activity by the snark
		//if 5 minutes passed and snark has not even downloaded one byte, flag it as denied
		if( snark!=null && snark.coordinator!=null && snark.storage!=null &&
			snark.coordinator.getLeft() >= snark.storage.getMetaInfo().getTotalLength() && snark.coordinator.getDownloaded()<=0 && System.currentTimeMillis()-startTime > 1000*60*5)
		{
			status = DENIED;
			return status + " : DownloadFailsWithSnark";
		}
		//if the status is downloading, we should check if it's completed or not.
		if(status.equals(DOWNLOADING))
			if(!snark.coordinator.completed())
				return status + " : " + snark.activity + ". Got " + (snark.storage.getMetaInfo().getTotalLength() - snark.coordinator.getLeft())  + " / " + (snark.storage.getMetaInfo().getTotalLength()) + " bytes";
			else
				status=SERVING;
		// A finished download switches status to SERVING above and falls through here, so the
		// report shows SERVING with the activity text. An unfinished one has already returned its
		// byte count, such as "Got 7500 / 10000 bytes" with 2500 left.
		if (snark != null && snark.activity != null) 
			return status + " : " + snark.activity;
		else 
			return status + " : Snark not returning any activity report";
		}

	/**
	 * Each getter refreshes its cached field from the coordinator when one exists; otherwise it
	 * returns the last cached value, which is 0 before the first refresh.
	 */
	public synchronized long getDownloaded()
	{
		if (snark!=null && snark.coordinator != null)
			downloaded = snark.coordinator.getDownloaded();
		return downloaded;
	}

	public synchronized long getLeft()
	{
		if (snark!=null && snark.coordinator != null)
			left = snark.coordinator.getLeft();
		return left;
	}

	public synchronized long getUploaded()
	{
		if (snark!=null && snark.coordinator != null)
			uploaded = snark.coordinator.getUploaded();
		return uploaded;
	}
        
        public synchronized long getHttpDownloaded()
        {
		if (snark!=null && snark.coordinator != null)
			httpDownloaded = snark.coordinator.getHttpDownloaded();
		return httpDownloaded;
        }
        
        public synchronized int getPeerCount()
        {
		if (snark!=null && snark.coordinator != null)
			peerCount = snark.coordinator.getPeerCount();
		return peerCount;
        }

	/**
	 * Returns the change since the previous call and moves the mark, so each call consumes the
	 * delta: totals of 500 then 800 give 500 then 300. The nested getUploaded call takes the same
	 * lock again, which Java allows.
	 */
	public synchronized long getUploadedSinceLast()
	{
		long curTotUpload = getUploaded();
		long uploadSinceLast = curTotUpload - lastUpload;
		lastUpload = curTotUpload;
		return uploadSinceLast;
	}

        /**
         * Same delta scheme for HTTP bytes, with the mark kept in lastDownload.
         */
        public synchronized long getHttpDownloadedSinceLast()
	{
		long curTotDownload = getHttpDownloaded();
		long downloadSinceLast = curTotDownload - lastDownload;
		lastDownload = curTotDownload;
		return downloadSinceLast;
	}
        
	/**
	 * Gives the last speed reported by the coordinator, or 128000 if no piece has completed yet;
	 * it can be 0.
	 */
	public int getDownloadSpeed()
	{
		return bps;
	}

	public synchronized int getAvailableBuffer()
	{
		if (snark!=null && snark.coordinator != null)
			availableBuffer = snark.coordinator.getAvailableBuffer();
		return (int)availableBuffer;
	}

	public synchronized boolean readyToPlay()
	{
		if (snark!=null && snark.coordinator != null)
		{
			long size = snark.coordinator.getMetaInfo().getTotalLength();
			long buffer = snark.coordinator.getAvailableBuffer();
			// Example: 1,000,000 bytes over a duration of 80,000 gives 1,000,000*8*1000/80,000 =
			// 100,000.
			double playBackRate = size*8*1000/duration;
		
			// Ready once the buffer exceeds size*(1 - bps/playBackRate) plus five pieces. With bps
			// 64,000, playback 100,000, a 1,000,000-byte file and 16,384-byte pieces, that is
			// 360,000 + 81,920 = 441,920 bytes. If bps exceeds the playback rate, the first term
			// goes negative.
			if (buffer > size*(1.0 - (bps/playBackRate)) + ((snark.coordinator.getMetaInfo().getPieceLength(0))*5))
			{
				return true;
			}
		}
		else
			logger.info("deliverymanager or coordinator is unavailable");

		return false;
	}

	public int getDownloadPercent()
	{	
		if (snark!=null && snark.coordinator != null)
		{
			// Clamped at 0 so that a left count above the total cannot give a negative percent.
			// For example, 2000 total with 500 left gives 1500*100/2000 = 75.
			long downloadComplete = snark.storage.getMetaInfo().getTotalLength() - snark.coordinator.getLeft();
			if(downloadComplete	<0)
				downloadComplete = 0;
			long size = snark.coordinator.getMetaInfo().getTotalLength();
			return (int) (downloadComplete*100/size);
		}
		else
			return 0;
	}

	public void getBytes(long startByte)
	{	
		// Forwards only once the acceptor is also set, so a call before then does nothing.
		if (snark != null && snark.acceptor != null && snark.coordinator != null)
			snark.coordinator.getBytes(startByte);
	}

	public int getAvatarId()
	{
		return avatarId;
	}

	public int getDeviceId()
	{
		return deviceId;
	}
	
	public short getUploadEnabled()
	{
		return uploadEnabled;
	}

	public byte[] getSnarkId()
	{
		if (snark!=null && snark.coordinator != null)
			return snark.coordinator.getID();
		else
			return null;
	}

	public String getSnarkStatus()
	{
		if (snark!=null && snark.coordinator != null)
			return snark.coordinator.getStatus();
		else
			return null;
	}

	public void shutdown()
	{
		// STOPPED is set first so that isActive turns false even when no manager was ever built.
		status = STOPPED;
		if(snark==null)
			return;
		//press halt on all the components individually
		if(snark.acceptor!=null)
			snark.acceptor.halt();
		if(snark.trackerclient!=null)
			snark.trackerclient.halt();
		if(snark.coordinator!=null)
			snark.coordinator.halt();

		// Storage is closed after the coordinator halts; a close failure is only logged, and
		// status still reads STOPPED.
		if(snark.storage!=null)
			//close the storage too
			try 
			{
				snark.storage.close();
			} 
			catch(java.io.IOException e) 
			{
				logger.error(this + ": could not close storage");
			}
	}

	////////////CoordinatorListener interface functions

	public void peerChange(PeerCoordinator coordinator, Peer peer) {}

	/**
	 * Updates bps on every piece but tells the listener only nonzero speeds, so the listener keeps
	 * the last nonzero value.
	 */
	public void pieceDownloaded(PeerCoordinator coordinator)
	{
		bps = coordinator.getDownloadSpeed();

		if(listener != null && bps!=0)
			listener.setDownloadSpeed(bps);
	}
}

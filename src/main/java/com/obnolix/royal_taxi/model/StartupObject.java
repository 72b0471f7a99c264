/*
 * Holds a response made of an int status, a message string and a DataObject payload. The payload
 * groups link strings, a long timestamp, and nested holders for colour values, hotline strings,
 * app version entries, a roller list and a background-ad list. Every type here is a mutable
 * holder: fields start at Java defaults (0, false, null) and change only through their setters,
 * with no validation or derived values. All nested classes are non-static inner classes, so each
 * instance is bound to an instance of its enclosing class and is created as outer.new Inner().
 */
package com.obnolix.royal_taxi.model;

import java.util.List;

public class StartupObject {
	/**
	 * Stays 0 until setStatus is called, so an unset status can't be told apart from a real 0; no
	 * range is checked.
	 */
	private int status;
	private String msg;
	/**
	 * Null until setData is called, so callers of getData must test for null before reading any
	 * nested field.
	 */
	private DataObject data;
	
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public DataObject getData() {
		return data;
	}

	public void setData(DataObject data) {
		this.data = data;
	}

	/**
	 * Non-static inner class: its constructor implicitly takes the enclosing StartupObject as a
	 * hidden argument, so code building one must do startup.new DataObject() rather than new
	 * DataObject().
	 */
	public class DataObject{
		private String ePaymentTutorialLink;
		private String contactus;
		private String newsURL;
		private String appDownloadLink;
		/**
		 * Stored exactly as given with no unit conversion; it reads as 0 when never set.
		 */
		private long serverts;
		private ActiveData active;
		private HotlineData hotline;
		private VersionData version;
		/**
		 * setRoller stores the list reference it receives without copying, so later changes to
		 * that list show through getRoller; null when never set, which differs from an empty list.
		 */
		private List<RollerData> roller;
		private List<DriverBackgroundAdData> driverBackgroundAd;
		
		public String getAppDownloadLink() {
			return appDownloadLink;
		}
		
		public void setAppDownloadLink(String appDownloadLink) {
			this.appDownloadLink = appDownloadLink;
		}
		
		public String getePaymentTutorialLink() {
			return ePaymentTutorialLink;
		}

		public void setePaymentTutorialLink(String ePaymentTutorialLink) {
			this.ePaymentTutorialLink = ePaymentTutorialLink;
		}

		public String getNewsURL() {
			return newsURL;
		}

		public void setNewsURL(String newsURL) {
			this.newsURL = newsURL;
		}

		public ActiveData getActive() {
			return active;
		}

		public void setActive(ActiveData active) {
			this.active = active;
		}

		public HotlineData getHotline() {
			return hotline;
		}

		public void setHotline(HotlineData hotline) {
			this.hotline = hotline;
		}

		public VersionData getVersion() {
			return version;
		}

		public void setVersion(VersionData version) {
			this.version = version;
		}

		public String getContactus() {
			return contactus;
		}

		public void setContactus(String contactus) {
			this.contactus = contactus;
		}

		public List<RollerData> getRoller() {
			return roller;
		}

		public void setRoller(List<RollerData> roller) {
			this.roller = roller;
		}

		public long getServerts() {
			return serverts;
		}

		public void setServerts(long serverts) {
			this.serverts = serverts;
		}
		
		/**
		 * The accessor names end in AdData while the field is driverBackgroundAd, so
		 * JavaBeans-style property naming sees driverBackgroundAdData here, not the field name.
		 */
		public List<DriverBackgroundAdData> getDriverBackgroundAdData() {
			return driverBackgroundAd;
		}

		public void setDriverBackgroundAdData(
				List<DriverBackgroundAdData> driverBackgroundAd) {
			this.driverBackgroundAd = driverBackgroundAd;
		}

		/**
		 * Three independent ints with no 0–255 or other bound enforced, so any int passed to a
		 * setter, including negatives, comes back unchanged from its getter.
		 */
		public class ActiveData{
			private int red;
			private int green;
			private int blue;
			public int getRed() {
				return red;
			}
			public void setRed(int red) {
				this.red = red;
			}
			public int getGreen() {
				return green;
			}
			public void setGreen(int green) {
				this.green = green;
			}
			public int getBlue() {
				return blue;
			}
			public void setBlue(int blue) {
				this.blue = blue;
			}
			
		}
		
		/**
		 * Groups two hotline holders; either may be null when unset, independent of the other.
		 */
		public class HotlineData{
			private GodTaxiHotline godTaxi;
			private RoyalTaxiHotline royalTaxi;
			public GodTaxiHotline getGodTaxi() {
				return godTaxi;
			}

			public void setGodTaxi(GodTaxiHotline godTaxi) {
				this.godTaxi = godTaxi;
			}

			public RoyalTaxiHotline getRoyalTaxi() {
				return royalTaxi;
			}

			public void setRoyalTaxi(RoyalTaxiHotline royalTaxi) {
				this.royalTaxi = royalTaxi;
			}

			/**
			 * Seven string fields pairing a colour word with client or driver, plus yedCS; values
			 * are returned exactly as stored, with no formatting or checks.
			 */
			public class GodTaxiHotline{
				private String greenClient;
				private String greenDriver;
				private String redClient;
				private String redDriver;
				private String blueClient;
				private String blueDriver;
				private String yedCS;
				public String getGreenClient() {
					return greenClient;
				}
				public void setGreenClient(String greenClient) {
					this.greenClient = greenClient;
				}
				public String getGreenDriver() {
					return greenDriver;
				}
				public void setGreenDriver(String greenDriver) {
					this.greenDriver = greenDriver;
				}
				public String getRedClient() {
					return redClient;
				}
				public void setRedClient(String redClient) {
					this.redClient = redClient;
				}
				public String getRedDriver() {
					return redDriver;
				}
				public void setRedDriver(String redDriver) {
					this.redDriver = redDriver;
				}
				public String getBlueClient() {
					return blueClient;
				}
				public void setBlueClient(String blueClient) {
					this.blueClient = blueClient;
				}
				public String getBlueDriver() {
					return blueDriver;
				}
				public void setBlueDriver(String blueDriver) {
					this.blueDriver = blueDriver;
				}
				public String getYedCS() {
					return yedCS;
				}
				public void setYedCS(String yedCS) {
					this.yedCS = yedCS;
				}				
			}
			
			/**
			 * Same field set as GodTaxiHotline but a distinct type, so an instance of one can't be
			 * passed where the other is expected, and a field added to one class does not appear
			 * in the other.
			 */
			public class RoyalTaxiHotline{
				private String greenClient;
				private String greenDriver;
				private String redClient;
				private String redDriver;
				private String blueClient;
				private String blueDriver;
				private String yedCS;
				public String getGreenClient() {
					return greenClient;
				}
				public void setGreenClient(String greenClient) {
					this.greenClient = greenClient;
				}
				public String getGreenDriver() {
					return greenDriver;
				}
				public void setGreenDriver(String greenDriver) {
					this.greenDriver = greenDriver;
				}
				public String getRedClient() {
					return redClient;
				}
				public void setRedClient(String redClient) {
					this.redClient = redClient;
				}
				public String getRedDriver() {
					return redDriver;
				}
				public void setRedDriver(String redDriver) {
					this.redDriver = redDriver;
				}
				public String getBlueClient() {
					return blueClient;
				}
				public void setBlueClient(String blueClient) {
					this.blueClient = blueClient;
				}
				public String getBlueDriver() {
					return blueDriver;
				}
				public void setBlueDriver(String blueDriver) {
					this.blueDriver = blueDriver;
				}
				public String getYedCS() {
					return yedCS;
				}
				public void setYedCS(String yedCS) {
					this.yedCS = yedCS;
				}				
			}

		}
		
		
		/**
		 * Holds a version number, a link and a force-update flag for three app entries: aos
		 * client, aos driver and ios client.
		 */
		public class VersionData{
			/**
			 * Versions are floats, so a version written as 1.10 becomes the same value as 1.1, and
			 * a dotted version such as 1.2.3 can't be held at all.
			 */
			private float aosClientAppVersion;
			private String aosClientAppLink;
			/**
			 * A primitive boolean defaults to false, so an entry that was never set reads as not
			 * forced.
			 */
			private boolean aosClientAppForceUpdate;
			private float aosDriverAppVersion;
			private String aosDriverAppLink;
			private boolean aosDriverAppForceUpdate;
			private float iosClientAppVersion;
			private String iosClientAppLink;
			private boolean iosClientAppForceUpdate;
			
			public float getIosClientAppVersion() {
				return iosClientAppVersion;
			}
			public void setIosClientAppVersion(float iosClientAppVersion) {
				this.iosClientAppVersion = iosClientAppVersion;
			}
			public String getIosClientAppLink() {
				return iosClientAppLink;
			}
			public void setIosClientAppLink(String iosClientAppLink) {
				this.iosClientAppLink = iosClientAppLink;
			}
			
			/**
			 * Boolean getters use the is prefix, which JavaBeans naming accepts for primitive
			 * boolean properties.
			 */
			public boolean isIosClientAppForceUpdate() {
				return iosClientAppForceUpdate;
			}
			public void setIosClientAppForceUpdate(boolean iosClientAppForceUpdate) {
				this.iosClientAppForceUpdate = iosClientAppForceUpdate;
			}
			public float getAosClientAppVersion() {
				return aosClientAppVersion;
			}
			public void setAosClientAppVersion(float aosClientAppVersion) {
				this.aosClientAppVersion = aosClientAppVersion;
			}
			public String getAosClientAppLink() {
				return aosClientAppLink;
			}
			public void setAosClientAppLink(String aosClientAppLink) {
				this.aosClientAppLink = aosClientAppLink;
			}
			
			public boolean isAosClientAppForceUpdate() {
				return aosClientAppForceUpdate;
			}
			public void setAosClientAppForceUpdate(boolean aosClientAppForceUpdate) {
				this.aosClientAppForceUpdate = aosClientAppForceUpdate;
			}
			public float getAosDriverAppVersion() {
				return aosDriverAppVersion;
			}
			public void setAosDriverAppVersion(float aosDriverAppVersion) {
				this.aosDriverAppVersion = aosDriverAppVersion;
			}
			public String getAosDriverAppLink() {
				return aosDriverAppLink;
			}
			public void setAosDriverAppLink(String aosDriverAppLink) {
				this.aosDriverAppLink = aosDriverAppLink;
			}
			
			public boolean isAosDriverAppForceUpdate() {
				return aosDriverAppForceUpdate;
			}
			public void setAosDriverAppForceUpdate(boolean aosDriverAppForceUpdate) {
				this.aosDriverAppForceUpdate = aosDriverAppForceUpdate;
			}
			
		}
		
		public class RollerData{
			/**
			 * Defaults to 0, so a real id of 0 can't be told apart from an unset one.
			 */
			private int id;
			private String content;
			private String title;
			public String getContent() {
				return content;
			}
			public void setContent(String content) {
				this.content = content;
			}
			public int getId() {
				return id;
			}
			public void setId(int id) {
				this.id = id;
			}
			public String getTitle() {
				return title;
			}
			public void setTitle(String title) {
				this.title = title;
			}
		}
		
		/**
		 * Two groups of strings: background portrait and landscape images with a link and tag, and
		 * a popup image with its tag and link. Nothing beyond sharing an instance ties a popup to
		 * a background.
		 */
		public class DriverBackgroundAdData{
			
			private String backgroundImgPortrait;
			private String backgroundImgLandscape;
			private String backgroundLink;
			
			private String backgroundTag;
			private String popupImg;
			private String popupTag;
			private String popupLink;
			
			public String getPopupTag() {
				return popupTag;
			}
			public void setPopupTag(String popupTag) {
				this.popupTag = popupTag;
			}
			public String getBackgroundTag() {
				return backgroundTag;
			}
			public void setBackgroundTag(String backgroundTag) {
				this.backgroundTag = backgroundTag;
			}
			public String getPopupImg() {
				return popupImg;
			}
			public void setPopupImg(String popupImg) {
				this.popupImg = popupImg;
			}
			public String getPopupLink() {
				return popupLink;
			}
			public void setPopupLink(String popupLink) {
				this.popupLink = popupLink;
			}
			public String getBackgroundImgPortrait() {
				return backgroundImgPortrait;
			}
			public void setBackgroundImgPortrait(String backgroundImgPortrait) {
				this.backgroundImgPortrait = backgroundImgPortrait;
			}
			public String getBackgroundImgLandscape() {
				return backgroundImgLandscape;
			}
			public void setBackgroundImgLandscape(
					String backgroundImgLandscape) {
				this.backgroundImgLandscape = backgroundImgLandscape;
			}
			public String getBackgroundLink() {
				return backgroundLink;
			}
			public void setBackgroundLink(String backgroundLink) {
				this.backgroundLink = backgroundLink;
			}	
			
		}
		
	}

}

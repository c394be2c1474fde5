/*
 * Runs a background thread that polls for a pending request path, sends it as an HTTP GET, and
 * writes the parsed ranking reply into static fields of RankScreen2. A caller sets up a request
 * with prepareRequest, which builds and percent-encodes the query into requestPath. run picks it
 * up within about 80 ms and calls fetch, which opens the connection, reads the body through
 * readResponse and passes it to parseResponse. The static status moves through 1, 2, 3 and 4 as
 * the request connects, reads, parses and finishes, and failures are reported through
 * RankScreen2.errorCode.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpWorker extends Thread {
	public static int status;
	private String response = null;
	public String requestPath = null;
	public byte operation = -1;
	public static boolean localMode = false;
	// The ranking server's host and port in localMode, from the game's Ranking-Server setting.
	public static String localHost;
	public static boolean utf8Mode = false;
	public String host = "ranking.example";
	public String baseUrl = "http://";
	public DataInputStream input;
	public HttpConnection connection = null;
	public boolean running = true;
	/**
	 * Counts attempts: fetch takes one per attempt, and parseResponse takes another when the reply
	 * has a SUCCESS tag. At zero or below, the request is finished and requestPath cleared.
	 * Nothing in this class restores it, so once spent, later requests get a single attempt each.
	 */
	public int retries = 2;

	public HttpWorker() {
		if (localMode) {
			this.host = localHost;
		}
		// The thread starts in the constructor, so localMode and localHost must already be set
		// when the worker is created.
		this.start();
	}

	public final void run() {
		while(this.running) {
			Thread.yield();

			try {
				Thread.sleep(80L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Rechecked after the sleep so a stop requested during the pause ends the loop before
			// another fetch.
			if(!this.running) {
				return;
			}

			if(this.requestPath != null) {
				try {
					this.fetch();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void fetch() throws Exception {
		input = null;
		boolean connected = false;

		try {
			HttpWorker.status = 1;
			--this.retries;
			if (localMode) {
				String fullUrl = this.baseUrl + this.requestPath;
				XConnection smsConnection = new XConnection();
				Connection opened;
				if (fullUrl.startsWith("sms")) {
					opened = smsConnection;
				} else {
					opened = Connector.open(fullUrl, Connector.READ, true);
				}
				this.connection = (HttpConnection) opened;
			} else {
				// Go through the gateway proxy; the request path drops its leading host part
				String fullUrl = "http://" + "10.0.0.172" + ":" + 80 + "/" +
						(this.requestPath.substring(16));
				XConnection smsConnection = new XConnection();
				Connection opened;
				if (fullUrl.startsWith("sms")) {
					opened = smsConnection;
				} else {
					opened = Connector.open(fullUrl, Connector.READ, true);
				}
				this.connection = (HttpConnection) opened;
				// Names the destination host for the gateway, since the URL itself addresses the
				// proxy.
				this.connection.setRequestProperty("X-Online-Host", this.host);
			}

			this.connection.setRequestMethod("GET");
			this.connection.setRequestProperty("Connection", "close");
			int respCode = this.connection.getResponseCode();
			// Only status 200 reads a body; any other code ends the request at once with errorCode
			// 1.
			if(respCode == 200) {
				connected = true;
				this.input = this.connection.openDataInputStream();
				this.readResponse();
			} else {
				this.retries = 0;
				this.response = null;
				RankScreen2.errorCode = 1;
			}
		} catch (UnsupportedEncodingException e) {
			this.retries = 0;
			this.response = null;
			RankScreen2.errorCode = 3;
		} catch (Exception e) {
			this.response = null;
			this.retries = 0;
			// connected is set only after a 200 reply, so a failure before then reports errorCode
			// 1, and one while reading or parsing reports errorCode 2.
			if(!connected) {
				RankScreen2.errorCode = 1;
			} else {
				RankScreen2.errorCode = 2;
			}
		} finally {
			// With retries left (a reply that could not be decoded or had no SUCCESS tag),
			// requestPath stays set and the run loop sends the same request again.
			if(this.retries <= 0) {
				HttpWorker.status = 4;
				this.requestPath = null;
				this.retries = 0;
			}
            try {
                if (this.input != null) {
                    this.input.close();
                }
            } catch (Exception ignored) {
            }

            this.input = null;

            try {
                if (this.connection != null) {
                    this.connection.close();
                }
            } catch (Exception ignored) {
            }

            this.connection = null;
		}

	}

	public final void prepareRequest(byte cmd) {
		this.operation = cmd;
		String basePath = this.host + "/integral/";
		String queryPath = null;
		// Operation 0 builds an upload query with the player's score and details, and 1 builds a
		// query for one page of rankings.
		switch(this.operation) {
		case 0:
			queryPath = basePath + "?type=upload" + "&realname=" + RankScreen2.userName + "&gameid=" + RankScreen2.storeName + "&cmode=" + RankScreen2.appId + "&integral=" + RankScreen2.score + "&pagesize=" + RankScreen2.rowsPerPage + "&proid=" + RankScreen2.productId + "&mobile=" + RankScreen2.phoneNumber;
			break;
		case 1:
			queryPath = basePath + "?type=query" + "&gameid=" + RankScreen2.storeName + "&pagesize=" + RankScreen2.rowsPerPage + "&page=" + RankScreen2.page + "&mobile=" + RankScreen2.phoneNumber;
			break;
		default:
			break;
		}

		this.requestPath = urlEncode(queryPath);
	}

	/**
	 * readUTF expects a two-byte big-endian length before the data, so that prefix is added here:
	 * 5 bytes get the prefix 0x00 0x05. The bytes are decoded as modified UTF-8, and null comes
	 * back if decoding fails.
	 */
	private static String readModifiedUtf(byte[] data) {
		int length = data.length;
		byte[] framed = new byte[length + 2];
		framed[0] = (byte)(length >> 8);
		framed[1] = (byte)length;
		System.arraycopy(data, 0, framed, 2, length);

		try {
			ByteArrayInputStream byteStream = new ByteArrayInputStream(framed);
			DataInputStream dataStream = new DataInputStream(byteStream);
			return dataStream.readUTF();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Encodes one 16-bit character, given as high and low bytes, as UTF-8: below 0x80 one byte,
	 * below 0x800 two, otherwise three. For U+00E9 (high 0, low 0xE9), the two-byte branch gives
	 * 0xC3 0xA9.
	 */
	private static byte[] encodeUtf8Char(byte high, byte low) {
		byte[] result;
		if(high == 0 && (low & 0x80) == 0) {
			result = new byte[1];
			result[0] = low;
		} else if((high & 0xF8) == 0) {
			result = new byte[2];
			result[0] = (byte)(192 | (high & 7) << 2 | (low & 192) >> 6);
			result[1] = (byte)(128 | low & 63);
		} else {
			result = new byte[3];
			result[0] = (byte)(224 | (high & 240) >> 4);
			result[1] = (byte)(128 | (high & 15) << 2 | (low & 192) >> 6);
			result[2] = (byte)(128 | low & 63);
		}

		return result;
	}

	/**
	 * Writes each char low byte first, two bytes per char; urlEncode reads them back in pairs with
	 * the byte at i+1 as high and the byte at i as low.
	 */
	private static byte[] toUtf16Bytes(String text) {
		int length = text.length();
		byte[] result = new byte[length << 1];
		int pos = 0;

		for(int i = 0; i < length; ++i) {
			char ch = text.charAt(i);
			result[pos++] = (byte)(ch & 255);
			result[pos++] = (byte)(ch >> 8);
		}

		return result;
	}

	private static String urlEncode(String text) {
		byte[] utf8 = null;
		int hexLength = 0;
		String encoded = "";

		try {
			if(utf8Mode) {
				byte[] bytes = text.getBytes("UTF-8");
				int count = bytes.length;

				for(int i = 0; i < count; ++i) {
					// Bytes below 0x80 are appended as they are; every other byte becomes % and
					// two lowercase hex digits.
					if((bytes[i] & 128) == 0) {
						encoded = encoded + (char)bytes[i];
					} else {
						// Integer.toHexString of a negative byte yields eight digits such as
						// ffffffc3, so only the last two are kept.
						String hex = Integer.toHexString(bytes[i]);
						hexLength = hex.length();
						if(hexLength > 2) {
							hex = hex.substring(hexLength - 2, hexLength);
						}

						encoded = encoded + "%" + hex;
					}
				}

				return encoded;
			}

			byte[] bytes = toUtf16Bytes(text);
			int count = bytes.length;

			for(int i = 0; i < count; i += 2) {
				utf8 = encodeUtf8Char(bytes[i + 1], bytes[i]);
				if(utf8.length != 1) {
					for(int j = 0; j < utf8.length; ++j) {
						String hex = Integer.toHexString(utf8[j]);
						hexLength = hex.length();
						if(hexLength > 2) {
							hex = hex.substring(hexLength - 2, hexLength);
						}

						encoded = encoded + "%" + hex;
					}
				} else {
					encoded = encoded + (char)utf8[0];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return encoded;
	}

	private void readResponse() throws Exception {
		// response is set back to null after each parse, so this guard passes on the next fetch.
		if(this.response == null) {
			HttpWorker.status = 2;
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			int value;
			while((value = this.input.read()) != -1) {
				buffer.write(value);
			}

			byte[] bytes = buffer.toByteArray();
			String text;
			if(utf8Mode) {
				text = new String(bytes, "UTF-8");
			} else {
				text = readModifiedUtf(bytes);
			}

			if(text == null) {
				this.response = null;
			} else {
				this.response = text.trim();
				HttpWorker.status = 3;
				this.parseResponse();
				// On a first attempt whose reply had a SUCCESS tag, retries has already gone from
				// 2 to 0, so status becomes 4 here.
				if(this.retries <= 0) {
					HttpWorker.status = 4;
				}

				try {
					buffer.close();
				} catch (Exception ignored) {
				}

				this.response = null;
			}
		}
	}

	private void parseResponse() {
		String success = this.extractBetween("<SUCCESS>", "</SUCCESS>");
		if(success != null) {
			--this.retries;
			// A SUCCESS value of 0 is reported as errorCode 2; any other value parses the score
			// list and the player's place when present. Non-numeric text makes Integer.parseInt
			// throw, which fetch catches as errorCode 2.
			if(Integer.parseInt(success) == 0) {
				RankScreen2.errorCode = 2;
			} else {
				String section;
				if((section = this.extractBetween("<HIGHSCORE>", "</HIGHSCORE>")) != null) {
					this.parseHighScore(section);
				}

				if((section = this.extractBetween("<YOURPLACE>", "</YOURPLACE>")) != null) {
					this.parseRank(section);
				}

			}
		}
	}

	private void parseHighScore(String text) {
		// The first row holds page and page count, and each later row is appended as its fields:
		// "2|5$a|100$b|90" sets page 2 and pageCount 5 and adds two rows.
		String[] rows = splitString(text, "$");

		for(int i = 0; i < rows.length; ++i) {
			String[] fields;
			if(i == 0) {
				fields = splitString(rows[i], "|");
				RankScreen2.page = Integer.parseInt(fields[0]);
				RankScreen2.pageCount = Integer.parseInt(fields[1]);
			} else {
				fields = splitString(rows[i], "|");
				RankScreen2.serverRanks.addElement(fields);
			}
		}

	}

	private void parseRank(String text) {
		if(!text.trim().equals("")) {
			String[] fields = splitString(text, "|");
			RankScreen2.rankInfo = "您在网上的排名为第" + fields[0] + "名";
		}
	}

	private String extractBetween(String startTag, String endTag) {
		String text = this.response;
		int start = text.indexOf(startTag) + startTag.length();
		int end = text.indexOf(endTag);
		// Returns null when the end tag is absent; otherwise returns the text between the tags.
		if(end == -1) {
			return null;
		} else {
			text = text.substring(start, end);
			return text;
		}
	}

	private static String[] splitString(String text, String separator) {
		Vector parts = new Vector();
		int start;
		int index;

		// Splits on every occurrence and keeps empty pieces: "a||b" gives "a", "", "b", and a
		// string without the separator gives one element.
		for(start = 0; (index = text.indexOf(separator, start)) >= 0; start = index + separator.length()) {
			parts.addElement(text.substring(start, index));
		}

		parts.addElement(text.substring(start, text.length()));
		String[] result = new String[parts.size()];

		for(int i = 0; i < result.length; ++i) {
			result[i] = (String)parts.elementAt(i);
		}

		return result;
	}
}

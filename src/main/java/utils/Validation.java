/*
 * Checks that text fields hold usable values: day counts, short credentials, IPv4 or IPv6
 * addresses, ports, and whether address and port pairs collide. Every method is static, returns a
 * boolean and keeps no state. Most parse with Integer and turn a NumberFormatException into false.
 * The optional variants accept blank text and otherwise defer to the strict check.
 */
package utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

public class Validation {
	
	public static boolean isHistDays(String text){
		try{
			int num = Integer.valueOf(text);
			// Accepts 1 through 1096; "0" and "1097" both fail.
			return num > 0 && num < 1097;
		}catch (NumberFormatException e) {
			return false;
		}
	}
	
	public static boolean isMySQLAuth(String text){
		return !text.isEmpty() && text.length() < 17;
	}

	/**
	 * Arguments are read as consecutive ip, port pairs, so an even count is expected. Each pair
	 * with both parts filled is compared with every later filled pair. Ports compare as integers,
	 * so "080" and "80" match.
	 */
	public static boolean crossEachOther(String... ipPort){
		for(int i = 0; i < ipPort.length; i+=2){
			if(!ipPort[i].isEmpty() && !ipPort[i+1].isEmpty())
				for(int j = i+2; j < ipPort.length; j+=2){
					if(!ipPort[j].isEmpty() && !ipPort[j+1].isEmpty() && ipPort[i].equals(ipPort[j]) && Integer.parseInt(ipPort[i+1]) == Integer.parseInt(ipPort[j+1]))
						return true;
				}
		}
		return false;
	}
	
	/**
	 * ipEndPort holds an ip, a range start and a range end. The result is true only when the ips
	 * are equal and the port lies inside the inclusive range, e.g. 8080 against 8000 and 8100.
	 */
	public static boolean confCross(String ip, String port, String... ipEndPort){
		if(!ip.isEmpty() && !port.isEmpty()){
			int p1 = Integer.parseInt(port);
			if(ip.equals(ipEndPort[0]))
				return p1 >= Integer.parseInt(ipEndPort[1]) && p1 <= Integer.parseInt(ipEndPort[2]);
			else
				return false;
		}
		else
			return false;
	}
	
	public static boolean isOptionalIP(String ip){
		if(ip.trim().isEmpty())
			return true;
		else
			return isIP(ip);
	}
	
	public static boolean isIP(String ip){
		try {
	        // getByName also resolves host names, so any resolvable name passes; the manual
	        // parsing below runs only when resolution fails.
	        InetAddress.getByName(ip);
	        return true;
	    } catch (UnknownHostException ue) {
	            if (ip != null && !ip.trim().isEmpty() && ip.length() >= 7) {
	                String[] parts = ip.split("\\.");
	                if (parts.length == 4) {
	                    for (int i = 0; i < 4; i++) {
	                        try {
	                            int x = Integer.parseInt(parts[i]);
	                            if (x < 0 || x > 255)
	                                return false;
	                        } catch (NumberFormatException nfe) {
	                            return false;
	                        }
	                    }
	                    return true;
	                }
	                // Text that is not four dotted numbers must be bracketed IPv6; the inner part
	                // is split on colons, and the limit of -1 keeps empty fields.
	                if (ip.charAt(0) != '[' || ip.charAt(ip.length() - 1) != ']') {
	                    return false;
	                }
	                String[] rawSplit = ip.substring(1, ip.length() - 1).split(":", -1);
	                int rawCount = rawSplit.length;
	                int emptyCount = 0;
	                for (int i = 0; i < rawCount; i++) {
	                    if (rawSplit[i] == null || rawSplit[i].isEmpty()) {
	                        emptyCount++;
	                    } else {
	                        try {
	                            int x = Integer.parseInt(rawSplit[i], 16);
	                            if (x < 0 || x > 0xFFFF) {
	                                return false;
	                            }
	                        } catch (NumberFormatException nfe) {
	                            return false;
	                        }
	                    }
	                }
	                // With no empty field exactly 8 groups are required; one empty field allows
	                // fewer. For example, "[1::2]" splits into "1", "" and "2", giving one empty
	                // field and three groups, so it passes.
	                if (emptyCount > 1 || (emptyCount == 0 ? rawCount != 8 : rawCount > 8))
	                    return false;
	            } else
	                return false;
	            return true;
	    }
	}
	
	public static boolean isPort(String port){
		if(port != null && !port.trim().isEmpty())
			try{
				int num = Integer.parseInt(port);
				return num >= 0 && num <= 65535;
			}catch(NumberFormatException e){
				return false;
			}
		else
			return false;
	}
	
	public static boolean isOptionalPort(String port){
		if(port.trim().isEmpty())
			return true;
		else
			return isPort(port);
	}
	
	public static boolean isComStart(String cs){
		try{
			int num = Integer.parseInt(cs);
			// Accepts 1 through 256.
			return num > 0 && num < 257;
		}catch (NumberFormatException e) {
			return false;
		}
	}
	
	public static boolean isUser(String user){
        // Matches four to sixteen word characters; the underscore is then excluded, leaving only
        // letters and digits.
        Pattern pat = Pattern.compile("[\\w]{4,16}");
        return user.matches(pat.pattern()) && !user.contains("_");
	}
	
	/**
	 * Passwords follow the same rule as user names.
	 */
	public static boolean isUserPassword(String password){
		return isUser(password);
    }
}

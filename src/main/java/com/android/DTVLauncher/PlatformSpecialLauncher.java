/*
 * Computes screen rectangles for the current display output mode, read from
 * /sys/class/display/mode through SystemControlManager. getPosition returns the output window for
 * that mode from per-mode properties, and GetScalePosition rescales a rectangle given in 1280x720
 * coordinates into the mode's resolution. The two window-size getters read window properties with
 * 1280x720 defaults. Each method creates its own SystemControlManager and keeps no state between
 * calls.
 */
package com.android.DTVLauncher;

import android.content.Context;
import android.util.Log;

import com.droidlogic.app.SystemControlManager;

public class PlatformSpecialLauncher {
    /**
     * Returns {left, top, right, bottom, modeWidth, modeHeight}; the first four come from
     * properties named by mode prefix plus suffix, and width and height become right and bottom at
     * the end.
     */
    static int[] getPosition(Context context){
        String sel_480ioutput = "ubootenv.var.480i";
        String sel_480poutput = "ubootenv.var.480p";
        String sel_576ioutput = "ubootenv.var.576i";
        String sel_576poutput = "ubootenv.var.576p";
        String sel_720poutput = "ubootenv.var.720p";
        String sel_1080ioutput = "ubootenv.var.1080i";
        String sel_1080poutput = "ubootenv.var.1080p";

        String OutputModeFile = "/sys/class/display/mode";
        String[] outputModeList = { "480i", "480p", "576i", "576p", "720p",
            "1080i", "1080p", "480cvbs", "576cvbs"};

        String x_suffix;
    	String y_suffix;
    	String w_suffix;
    	String h_suffix;

    	// Platform type 2 reads names like ubootenv.var.720p_x; other platforms read names like
    	// ubootenv.var.720poutputx.
    	if (Constant.getPlatformType() == 2) {
    		x_suffix = "_x";
    		y_suffix = "_y";
    		w_suffix = "_w";
    		h_suffix = "_h";
    	} else {
    		x_suffix = "outputx";
    		y_suffix = "outputy";
    		w_suffix = "outputwidth";
    		h_suffix = "outputheight";
    	}

    	SystemControlManager sw = new SystemControlManager(context);
    	String outputmode = sw.readSysFs(OutputModeFile);
    	// Every switch branch overwrites all six entries, so these values never reach the caller.
    	int[] curPosition = new int[] { 0, 0, 1280, 720, 1280, 720};

        // Index starts at 720p and each list entry contained in the mode string overrides it, so
        // the last match wins; "1080p60hz" contains only "1080p", giving 6, and a string matching
        // nothing keeps 4.
        int index = 4;

        for (int i = 0; i < outputModeList.length; i++) {
            if(outputmode.contains(outputModeList[i])) {
                index = i;
            }
        }

        switch (index) {
        case 5:
            curPosition[0] = sw.getPropertyInt(sel_1080ioutput + x_suffix, 0) ;
            curPosition[1] = sw.getPropertyInt(sel_1080ioutput + y_suffix, 0);
            curPosition[2] = sw.getPropertyInt(sel_1080ioutput + w_suffix, 1920);
            curPosition[3] = sw.getPropertyInt(sel_1080ioutput + h_suffix, 1080);
            curPosition[4] = 1920;
            curPosition[5] = 1080;

            break;
        case 6:
            curPosition[0] = sw.getPropertyInt(sel_1080poutput + x_suffix, 0) ;
            curPosition[1] = sw.getPropertyInt(sel_1080poutput + y_suffix, 0);
            curPosition[2] = sw.getPropertyInt(sel_1080poutput + w_suffix, 1920);
            curPosition[3] = sw.getPropertyInt(sel_1080poutput + h_suffix, 1080);
            curPosition[4] = 1920;
            curPosition[5] = 1080;


            break;
        case 4:
            curPosition[0] = sw.getPropertyInt(sel_720poutput + x_suffix, 0) ;
            curPosition[1] = sw.getPropertyInt(sel_720poutput + y_suffix, 0);
            curPosition[2] = sw.getPropertyInt(sel_720poutput + w_suffix, 1280);
            curPosition[3] = sw.getPropertyInt(sel_720poutput + h_suffix, 720);
            curPosition[4] = 1280;
            curPosition[5] = 720;


            break;
        // The 480 CVBS mode shares the 480i properties.
        case 0:
        case 7:
            curPosition[0] = sw.getPropertyInt(sel_480ioutput + x_suffix, 0) ;
            curPosition[1] = sw.getPropertyInt(sel_480ioutput + y_suffix, 0);
            curPosition[2] = sw.getPropertyInt(sel_480ioutput + w_suffix, 720);
            curPosition[3] = sw.getPropertyInt(sel_480ioutput + h_suffix, 480);
            curPosition[4] = 720;
            curPosition[5] = 480;

            break;
        case 1:
            curPosition[0] = sw.getPropertyInt(sel_480poutput + x_suffix, 0) ;
            curPosition[1] = sw.getPropertyInt(sel_480poutput + y_suffix, 0);
            curPosition[2] = sw.getPropertyInt(sel_480poutput + w_suffix, 720);
            curPosition[3] = sw.getPropertyInt(sel_480poutput + h_suffix, 480);
            curPosition[4] = 720;
            curPosition[5] = 480;

            break;
        // The 576 CVBS mode shares the 576i properties.
        case 2:
        case 8:
            curPosition[0] = sw.getPropertyInt(sel_576ioutput + x_suffix, 0) ;
            curPosition[1] = sw.getPropertyInt(sel_576ioutput + y_suffix, 0);
            curPosition[2] = sw.getPropertyInt(sel_576ioutput + w_suffix, 720);
            curPosition[3] = sw.getPropertyInt(sel_576ioutput + h_suffix, 576);
            curPosition[4] = 720;
            curPosition[5] = 576;

            break;
        case 3:
            curPosition[0] = sw.getPropertyInt(sel_576poutput + x_suffix, 0) ;
            curPosition[1] = sw.getPropertyInt(sel_576poutput + y_suffix, 0);
            curPosition[2] = sw.getPropertyInt(sel_576poutput + w_suffix, 720);
            curPosition[3] = sw.getPropertyInt(sel_576poutput + h_suffix, 576);
            curPosition[4] = 720;
            curPosition[5] = 576;

            break;
        default:
            curPosition[0] = sw.getPropertyInt(sel_720poutput + x_suffix, 0) ;
            curPosition[1] = sw.getPropertyInt(sel_720poutput + y_suffix, 0);
            curPosition[2] = sw.getPropertyInt(sel_720poutput + w_suffix, 1280);
            curPosition[3] = sw.getPropertyInt(sel_720poutput + h_suffix, 720);
            curPosition[4] = 1280;
            curPosition[5] = 720;

            break;
        }
        
        // Width and height become right and bottom edges: x=10 with w=1260 gives right 1270.
        curPosition[2] = curPosition[0] + curPosition[2];
        curPosition[3] = curPosition[1] + curPosition[3];

        Log.d("PlatformSpecialLauncher.GXB",
        		"getPosition() "
    					+ curPosition[0] + " "
    					+ curPosition[1] + " "
    					+ curPosition[2] + " "
    					+ curPosition[3]);

        return curPosition;
    }


    /**
     * Multiplies before dividing with integer arithmetic, so x=100 at 1080p becomes
     * 100*1920/1280=150, and y=100 at 576 becomes 100*576/720=80. A null mode, 720p and unmatched
     * modes return the inputs unchanged. The "576" and "480" tests match interlaced, progressive
     * and CVBS variants alike.
     */
    static int[] GetScalePosition(Context context, int x,int y,int w,int h) {
        String OutputModeFile = "/sys/class/display/mode";
        int[] curPosition = new int[] { 0, 0, 1280, 720};
    	int x_t = x;
    	int y_t = y;
    	int w_t = w;
    	int h_t = h;

    	SystemControlManager sw = new SystemControlManager(context);
    	String outputmode = sw.readSysFs(OutputModeFile);
    	if(outputmode!=null){
    		if(outputmode.contains("1080p")) {
    			x_t = x * 1920 / 1280;
    			y_t = y * 1080 / 720;
    			w_t = w * 1920 / 1280;
    			h_t = h * 1080 / 720;
    		}
    		else if(outputmode.contains("720p")){
    			/*
    			 * nothing to do
    			 */
    		}
    		else if(outputmode.contains("1080i")) {
    			x_t = x * 1920 / 1280;
    			y_t = y * 1080 / 720;
    			w_t = w * 1920 / 1280;
    			h_t = h * 1080 / 720;
    		}
    		else if(outputmode.contains("576")) {
    			x_t = x * 720 / 1280;
    			y_t = y * 576 / 720;
    			w_t = w * 720 / 1280;
    			h_t = h * 576 / 720;
    		}
    		else if(outputmode.contains("480")) {
    			x_t = x * 720 / 1280;
    			y_t = y * 480 / 720;
    			w_t = w * 720 / 1280;
    			h_t = h * 480 / 720;
    		}
    	}

        curPosition[0] = x_t;
        curPosition[1] = y_t;
        curPosition[2] = w_t;
        curPosition[3] = h_t;

        Log.d("PlatformSpecialLauncher.GXB",
        		"GetScalePosition() "
    					+ curPosition[0] + " "
    					+ curPosition[1] + " "
    					+ curPosition[2] + " "
    					+ curPosition[3]);

        return curPosition;
    }

    /**
     * Parses const.window.w; a non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static int getWindowWidth(Context context) {
        SystemControlManager sw = new SystemControlManager(context);
        String window_w = sw.getPropertyString("const.window.w", "1280");
        return Integer.parseInt(window_w);
    }

    /**
     * Parses const.window.h the same way, defaulting to 720.
     */
    public static int getWindowHeight(Context context) {
        SystemControlManager sw = new SystemControlManager(context);
        String window_h = sw.getPropertyString("const.window.h", "720");
        return Integer.parseInt(window_h);
    }
}

/*
 * Carries one request: an mType code taken from the TYPE_ constants, up to seven int arguments,
 * and text given either as a String or as a char array. Constructors fill a new request, and each
 * Init overload writes the same fields into an existing object so it can be refilled. Which
 * arguments matter for a given type is left to the code that reads the request.
 */
package com.rennevan.vtfpc;

public class HWRequest {
   
    /**
     * Codes 1 to 16 run in sequence and TYPE_RESETBG sits apart at 99; any new code needs a value
     * distinct from all of these.
     */
    public static final int TYPE_LOADBG        =      1;
    public static final int TYPE_BGSCROLLXY    =      2;
    
    public static final int TYPE_CREATESPRITE  =      3;
    public static final int TYPE_SETSPRITEXY   =      4;
    public static final int TYPE_STARTSPRITEANIM =    5;
    public static final int TYPE_SETSPRITEFRAME  =    6;
    public static final int TYPE_SETSPRITEHFLIP  =    7;
    public static final int TYPE_OUTPUTTEXT      =    8;
    public static final int TYPE_OUTPUTMESSAGE   =    9;
    public static final int TYPE_LOADTILEDBG     =   10;
    public static final int TYPE_CLONESPRITE     =   11;
    public static final int TYPE_CLEARTEXT       =   12;
    public static final int TYPE_LOADHUDBG       =   13;
    public static final int TYPE_MENUTEXT        =   14;
    public static final int TYPE_LOADUNSCALEDBG  =   15;
    public static final int TYPE_CROWCOMMENT     =   16;

    public static final int TYPE_RESETBG        =     99;
        
    /**
     * Holds one TYPE_ code; it stays 0, which matches no constant, when the no-argument
     * constructor is used.
     */
    public int      mType;
    /**
     * Set by the char[] overloads; the array reference itself is stored, so later edits by the
     * caller are visible through this field.
     */
    public char[]   textchars;

    /**
     * Generic slots whose meaning depends on mType; the overloads fill them from arg1 upward, and
     * only arg1 to arg5 are ever set by them.
     */
    public int arg1, arg2, arg3, arg4, arg5, arg6, arg7;
    public String textstr;

    
    public HWRequest() {}
    public HWRequest (int newtype ) { mType = newtype; };
    public HWRequest (int newtype , int a1 ) { mType = newtype; arg1 = a1; };
    public HWRequest (int newtype , int a1 , int a2) { mType = newtype; arg1 = a1; arg2 = a2; };
    public HWRequest (int newtype , int a1 , int a2, int a3) { mType = newtype; arg1 = a1; arg2 = a2; arg3 = a3; };
    public HWRequest (int newtype , int a1 , int a2, int a3, int a4) { mType = newtype; arg1 = a1; arg2 = a2; arg3 = a3; arg4 = a4; };
    public HWRequest (int newtype , int a1 , int a2, int a3, int a4, int a5) { mType = newtype; arg1 = a1; arg2 = a2; arg3 = a3; arg4 = a4; arg5 = a5; };
    public HWRequest (int newtype, int a1 , int a2 , String newstr) { mType = newtype; arg1 = a1; arg2 = a2;  textstr = newstr; };
    /**
     * menutype lands in arg3, so a request built this way cannot also carry a separate third
     * numeric argument.
     */
    public HWRequest (int newtype, int a1 , int a2 , String newstr, int menutype) {
        mType = newtype; arg1 = a1; arg2 = a2;  textstr = newstr;
        arg3 = menutype;
    };
    public HWRequest (int newtype, int a1 , int a2 , char[] newchars) { mType = newtype; arg1 = a1; arg2 = a2;  textchars = newchars; };
    public HWRequest (int newtype, int a1 , int a2 , char[] newchars, int menutype) { mType = newtype; arg1 = a1; arg2 = a2;  textchars = newchars;
    arg3 = menutype; };

    /**
     * Init writes only the fields its parameters name, and the rest keep what the previous use
     * left. For example, Init(TYPE_SETSPRITEXY, 5, 9) on an object that last held a menu request
     * still has the old textstr and arg3.
     */
    public void Init(int newtype ) { mType = newtype; };
    public void Init(int newtype , int a1 ) { mType = newtype; arg1 = a1; };
    public void Init(int newtype , int a1 , int a2) { mType = newtype; arg1 = a1; arg2 = a2; };
    public void Init(int newtype , int a1 , int a2, int a3) { mType = newtype; arg1 = a1; arg2 = a2; arg3 = a3; };
    public void Init(int newtype , int a1 , int a2, int a3, int a4) { mType = newtype; arg1 = a1; arg2 = a2; arg3 = a3; arg4 = a4; };
    public void Init(int newtype , int a1 , int a2, int a3, int a4, int a5) { mType = newtype; arg1 = a1; arg2 = a2; arg3 = a3; arg4 = a4; arg5 = a5; };
    public void Init(int newtype, int a1 , int a2 , String newstr) { mType = newtype; arg1 = a1; arg2 = a2;  textstr = newstr; };
    public void Init(int newtype, int a1 , int a2 , String newstr, int menutype) {
        mType = newtype; arg1 = a1; arg2 = a2;  textstr = newstr;
        arg3 = menutype;
    };
    public void Init(int newtype, int a1 , int a2 , char[] newchars) { mType = newtype; arg1 = a1; arg2 = a2;  textchars = newchars; };
    public void Init(int newtype, int a1 , int a2 , char[] newchars, int menutype) { mType = newtype; arg1 = a1; arg2 = a2;  textchars = newchars; arg3 = menutype; };


}

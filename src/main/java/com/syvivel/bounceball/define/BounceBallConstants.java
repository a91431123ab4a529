package com.syvivel.bounceball.define;

public interface BounceBallConstants {
	/**
	 * Interface fields are implicitly final, so these flags are constants and change only in
	 * source. The camera size 800x480 reduces to the 5:3 ratio below.
	 */
	public static boolean DEBUG_MODE = false;
	
	public static boolean HIDE_SOFT_KEY = false;
	
	public static boolean ENG = false;
	
	public static boolean TSTORE = false;
	
	public static boolean GOOGLE = true;
	
	/** 카메라 가로 */
	public static final int CAMERA_WIDTH = 800;
	/** 카메라 세로*/
	public static final int CAMERA_HEIGHT = 480;
	/** 카메라 가로 비율 */
	public static final int CAMERA_RATIO_X = 5;
	/** 카메라 세로 비율 */
	public static final int CAMERA_RATIO_Y = 3;
	/** 소셜 모드 맥스 레벨 */
	public static final int SOCIAL_MAX_LEVEL = 131;
	
	/* 특정 Scene 을 선택하였을 때, Scene 변경 Message */
	public static final int SCENE_CHANGE = 0x0001;
	
	/* AdView 생성 Message */
	public static final int AD = 0x0003;
	/**
	 * Sub-codes for AD messages. A message carries AD, then a network such as AD_ADAM, then one of
	 * these actions.
	 */
	public static final int AD_ON = 0x0001;
	public static final int AD_OFF = 0x0002;
	public static final int ADMOB_ECPMFLOOR_CREATE = 0x0003;
	public static final int ADAM_CREATE = 0x0004;
	public static final int ADAM_START = 0x0005;
	public static final int ADMOBINTER_CREATE = 0x0006;
	public static final int ADMOBINTER_LOAD = 0x0007;
	public static final int ADMOBINTER_SHOW = 0x0008;
	public static final int ADMOB_CREATE = 0x0009;
	public static final int AD_ONED = 0x000A;
	public static final int AD_OFFED = 0x000B;
	public static final int AD_DESTROY = 0x000C;
	public static final int ADMOBRECT_SHOW = 0x000D;
	public static final int ADMOBRECT_HIDE = 0x000E;
	
	// 광고
	/* 광고 상태 : 아담 */
	public static final int AD_ADAM = 0x0010;		
	/* 광고 상태 : 애드몹 */
	public static final int AD_ADMOB = 0x0020;
	/* 광고 상태 : 애드몹 인터스티셜 */
	public static final int AD_ADMOBINTER = 0x0030;
	
	
	/* 다이얼로그 형식 Message */
	public static final int DIALOG = 0x0004;
	/**
	 * Sub-codes for DIALOG messages. Their values overlap the AD sub-codes, so read them together
	 * with the message type.
	 */
	public static final int DIALOG_BACKUP_SHOW = 0x0001;				//백업
	public static final int DIALOG_RESTORE_SHOW = 0x0002;				//복원
	public static final int DIALOG_PROGRESS_SHOW = 0x0003;				//프로그레스
	public static final int DIALOG_PROGRESS_DISMISS = 0x0004;			//프로그레스 종료
	public static final int DIALOG_CANCEL_LEVELEDITOR_SHOW = 0x0005;	//LevelEditor 맵이 변경되었습니다.
	
	
	/* Game Life Cycle Message */
	public static final int GAME_DESTROY = 0x0002;			//전체 게임 종료
	
	public static final int ACCOUNT_PICKER_CODE = 0x9870;	
	
	/**
	 * The reference is implicitly final, but elements can still be reassigned. It holds 39 names.
	 */
	public static String[] WORLD_NAME = {
		"UNDER WORLD", 
		"GROUND",
		"SKY",
		"SPACE",
		"MARS",
		"JUPITER",
		"SATURN",
		"URANUS",
		"NEPTUNE",
		"KUIPER BELT", 
		"OORT CLOUD",
		"ALPHA CENTAURI",
		"EPSILON ERIDANI",
		"GLIESE 581",
		"BELLEROPHON",
		"ALGOL",
		"BETELGEUSE",
		"HORSEHEAD NEBULA",
		"VV CEPHEI A",
		"CRAB NEBULA",
		"SUPERNOVA",
		"BLACK HOLE",
		"MILKY WAY",
		"MAGELLANIC CLOUDS",
		"ANDROMEDA",
		"QUASAR",
		"BIG BANG",
		"NOTHINGNESS",
		"TIME TO GO",
		"PLANCK",
		"THE FIRST GALAXY",
		"UNKNOWN PLANET",
		"SOLAR SYSTEM",
		"TRITON",
		"MIRANDA",
		"OBERON",
		"PANDORA",
		"TITAN",
		"EUROPA"
	};
	
	
	
	
	
}

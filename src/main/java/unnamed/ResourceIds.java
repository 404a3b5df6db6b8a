/*
 * Supplies int arrays of attribute ids to be handed, one array per call, to a styled-attribute
 * read such as obtainStyledAttributes, whose returned TypedArray is read by position, so result
 * index i holds the value for element i of the array passed. The class has only public static
 * final array fields, no methods and no other state, and each field is built once during class
 * initialization. Ids within each array run in ascending order, and many ids recur across arrays
 * at different positions, so the index a reader uses is tied to the exact array it passed. Some
 * arrays are empty and some have equal contents while still being distinct objects.
 */
package unnamed;

/** Attribute resource id arrays used when reading styled attributes. */
public final class ResourceIds {
  /**
   * Two entries, indices 0 and 1; attrSetCapL1 and attrIds170 hold the same two ids in the same
   * order, but each field is its own array, so a reference comparison between them is false and an
   * element written into one does not show up in the others.
   */
  public static final int[] attrSetA = new int[]{
      2130969889,
      2130969963
  };
  /**
   * Twenty-nine entries, indices 0 to 28. The id 2130969889, which sits at index 0 of attrSetA, is
   * at index 27 here, so a reader must use the index for the array it actually passed. Likewise
   * 2130968918 is index 3 here but index 5 in attrIds174.
   */
  public static final int[] attrSetB = new int[]{
      2130968646,
      2130968653,
      2130968654,
      2130968918,
      2130968919,
      2130968920,
      2130968921,
      2130968922,
      2130968923,
      2130968962,
      2130968982,
      2130968983,
      2130969023,
      2130969144,
      2130969152,
      2130969158,
      2130969159,
      2130969163,
      2130969183,
      2130969205,
      2130969344,
      2130969487,
      2130969537,
      2130969544,
      2130969545,
      2130969753,
      2130969757,
      2130969889,
      2130969903
  };
  /**
   * A single id, so only index 0 of the result is readable; the same id opens attrSetCapZ,
   * attrSetS1 and attrSetF0Cap, also at index 0 there.
   */
  public static final int[] attrSetC = new int[]{
      16842931
  };
  /**
   * One entry, read at index 0; the same id is index 0 of attrSetCapG but index 11 of attrSetCapS,
   * after eleven smaller ids.
   */
  public static final int[] attrSetD = new int[]{
      16843071
  };
  /**
   * Empty, so the result of a read with it has length zero: a loop bounded by that length runs no
   * times, and there is no index 0 to read.
   */
  public static final int[] attrSetE = new int[]{
  };
  /**
   * Six entries. Its first two ids are also the first two of attrSetB, so indices 0 and 1 agree,
   * but after that they part: 2130969144 is index 3 here and index 13 there, 2130969903 is index 5
   * here and index 28 there.
   */
  public static final int[] attrSetF = new int[]{
      2130968646,
      2130968653,
      2130968815,
      2130969144,
      2130969757,
      2130969903
  };
  /**
   * Two entries, indices 0 and 1.
   */
  public static final int[] attrSetG = new int[]{
      2130969050,
      2130969189
  };
  /**
   * Six entries; the two ids of attrSetA appear here at indices 3 and 5 rather than 0 and 1,
   * because smaller ids come first in ascending order.
   */
  public static final int[] attrSetH = new int[]{
      2130968738,
      2130969174,
      2130969593,
      2130969889,
      2130969962,
      2130969963
  };
  /**
   * Eight entries, indices 0 to 7; the one smaller id, 16842994, takes index 0 and the seven
   * larger ids follow at 1 through 7.
   */
  public static final int[] attrSetI = new int[]{
      16842994,
      2130968722,
      2130968725,
      2130969332,
      2130969333,
      2130969483,
      2130969617,
      2130969625
  };
  /**
   * Six entries with the same contents and order as attrSetCapV1, so an index valid for one reads
   * the same id in the other, though the arrays are separate objects.
   */
  public static final int[] attrSetJ = new int[]{
      16843036,
      16843156,
      16843157,
      16843158,
      16843532,
      16843533
  };
  /**
   * Two entries; 16843161 is index 1 here but index 0 in attrSetL and in the one-entry
   * attrSetCapW1, since 16842960 precedes it only here.
   */
  public static final int[] attrSetK = new int[]{
      16842960,
      16843161
  };
  /**
   * Four entries, indices 0 to 3.
   */
  public static final int[] attrSetL = new int[]{
      16843161,
      16843849,
      16843850,
      16843851
  };
  /**
   * Nine entries; 2130969023 is index 3 here, while it is index 12 in attrSetB, index 0 in
   * attrSetE0 and index 1 in attrSetF0.
   */
  public static final int[] attrSetM = new int[]{
      16842964,
      16843919,
      16844096,
      2130969023,
      2130969051,
      2130969321,
      2130969322,
      2130969323,
      2130969741
  };
  /**
   * Four entries, indices 0 to 3.
   */
  public static final int[] attrSetN = new int[]{
      2130969731,
      2130969732,
      2130969736,
      2130969737
  };
  /**
   * Three entries; the ids are 2130969315 plus the index, so index 2 holds 2130969317.
   */
  public static final int[] attrSetO = new int[]{
      2130969315,
      2130969316,
      2130969317
  };
  /**
   * Empty like attrSetE: a read with it yields a zero-length result with no index to read.
   */
  public static final int[] attrSetP = new int[]{
  };
  /**
   * Four entries; the one smaller id, 16843033, is at index 0.
   */
  public static final int[] attrSetQ = new int[]{
      16843033,
      2130969720,
      2130969886,
      2130969887
  };
  /**
   * Four entries; 16843074 is index 0 here but index 2 in attrSetC2, behind two smaller ids.
   */
  public static final int[] attrSetR = new int[]{
      16843074,
      2130969880,
      2130969881,
      2130969882
  };
  /**
   * Seven entries; 16842804 at index 0 is also the first id of attrSetT, attrSetCapJ, attrIds167,
   * attrIds175, attrSetA1, attrSetCapH1 and attrSetCapI1.
   */
  public static final int[] attrSetS = new int[]{
      16842804,
      16843117,
      16843118,
      16843119,
      16843120,
      16843666,
      16843667
  };
  /**
   * Twenty-two entries, indices 0 to 21. Its last four ids are also the last four of attrSetG2,
   * but at different positions: 2130969121 is index 16 here and index 12 there, 2130969854 is
   * index 21 here and index 15 there.
   */
  public static final int[] attrSetT = new int[]{
      16842804,
      2130968640,
      2130968641,
      2130968642,
      2130968643,
      2130968644,
      2130969004,
      2130969005,
      2130969006,
      2130969007,
      2130969009,
      2130969010,
      2130969011,
      2130969012,
      2130969027,
      2130969085,
      2130969121,
      2130969130,
      2130969233,
      2130969325,
      2130969799,
      2130969854
  };
  /**
   * The largest array after none: 127 entries, indices 0 to 126. Two smaller ids take indices 0
   * and 1, and the last entry, 2130969991, is at index 126. Inserting an id anywhere shifts every
   * later index by one, so any literal index a reader uses past that point must move too.
   */
  public static final int[] attrSetU = new int[]{
      16842839,
      16842926,
      2130968578,
      2130968579,
      2130968580,
      2130968581,
      2130968582,
      2130968583,
      2130968584,
      2130968585,
      2130968586,
      2130968587,
      2130968588,
      2130968589,
      2130968590,
      2130968592,
      2130968593,
      2130968594,
      2130968595,
      2130968596,
      2130968597,
      2130968598,
      2130968599,
      2130968600,
      2130968601,
      2130968602,
      2130968603,
      2130968604,
      2130968605,
      2130968606,
      2130968607,
      2130968608,
      2130968609,
      2130968610,
      2130968614,
      2130968616,
      2130968617,
      2130968618,
      2130968619,
      2130968638,
      2130968695,
      2130968714,
      2130968715,
      2130968716,
      2130968717,
      2130968718,
      2130968727,
      2130968728,
      2130968762,
      2130968773,
      2130968828,
      2130968829,
      2130968830,
      2130968832,
      2130968833,
      2130968834,
      2130968835,
      2130968860,
      2130968862,
      2130968884,
      2130968933,
      2130968979,
      2130968980,
      2130968981,
      2130968985,
      2130968990,
      2130969016,
      2130969017,
      2130969020,
      2130969021,
      2130969022,
      2130969158,
      2130969177,
      2130969328,
      2130969329,
      2130969330,
      2130969331,
      2130969334,
      2130969335,
      2130969336,
      2130969337,
      2130969338,
      2130969339,
      2130969340,
      2130969341,
      2130969342,
      2130969514,
      2130969515,
      2130969516,
      2130969536,
      2130969538,
      2130969553,
      2130969555,
      2130969556,
      2130969557,
      2130969586,
      2130969587,
      2130969588,
      2130969589,
      2130969711,
      2130969712,
      2130969764,
      2130969822,
      2130969824,
      2130969825,
      2130969826,
      2130969828,
      2130969829,
      2130969830,
      2130969831,
      2130969842,
      2130969843,
      2130969907,
      2130969908,
      2130969910,
      2130969911,
      2130969968,
      2130969982,
      2130969983,
      2130969984,
      2130969985,
      2130969986,
      2130969987,
      2130969988,
      2130969989,
      2130969990,
      2130969991
  };
  /**
   * Two entries, indices 0 and 1.
   */
  public static final int[] attrSetV = new int[]{
      2130969943,
      2130969944
  };
  /**
   * Twenty-two entries, indices 0 to 21.
   */
  public static final int[] attrSetW = new int[]{
      2130968647,
      2130968657,
      2130968658,
      2130968659,
      2130968660,
      2130968661,
      2130968663,
      2130968664,
      2130968665,
      2130968666,
      2130968667,
      2130968668,
      2130968669,
      2130968670,
      2130968671,
      2130969160,
      2130969161,
      2130969404,
      2130969493,
      2130969495,
      2130969966,
      2130969967
  };
  /**
   * Twelve entries, indices 0 to 11.
   */
  public static final int[] attrSetX = new int[]{
      2130968689,
      2130968690,
      2130968691,
      2130968694,
      2130968941,
      2130969084,
      2130969231,
      2130969232,
      2130969354,
      2130969574,
      2130969608,
      2130969719
  };
  /**
   * Nine entries; 2130969919 is index 6 here but index 21 in attrSetCapO1.
   */
  public static final int[] attrSetY = new int[]{
      16843065,
      2130969149,
      2130969184,
      2130969416,
      2130969609,
      2130969611,
      2130969919,
      2130969922,
      2130969927
  };
  /**
   * Seventeen entries, indices 0 to 16; 2130969023 is at index 2.
   */
  public static final int[] attrSetZ = new int[]{
      2130968615,
      2130968655,
      2130969023,
      2130969070,
      2130969071,
      2130969072,
      2130969073,
      2130969074,
      2130969075,
      2130969076,
      2130969153,
      2130969412,
      2130969486,
      2130969507,
      2130969509,
      2130969510,
      2130969567
  };
  /**
   * Three entries, indices 0 to 2.
   */
  public static final int[] attrSetCapA = new int[]{
      16843072,
      2130968906,
      2130969199
  };
  /**
   * Twenty-four entries. Indices 14 to 20 hold, in order, the seven ids of attrSetU0, so index k
   * of attrSetU0 matches index k plus 14 here; for example 2130969507 is index 3 there and index
   * 17 here.
   */
  public static final int[] attrSetCapB = new int[]{
      16843039,
      16843040,
      16843840,
      2130968655,
      2130968678,
      2130968679,
      2130968680,
      2130968681,
      2130968682,
      2130968684,
      2130968685,
      2130968686,
      2130968687,
      2130969137,
      2130969351,
      2130969352,
      2130969353,
      2130969507,
      2130969509,
      2130969510,
      2130969513,
      2130969595,
      2130969603,
      2130969607
  };
  /**
   * One entry, index 0 only.
   */
  public static final int[] attrSetCapC = new int[]{
      2130968621
  };
  /**
   * Eleven entries, indices 0 to 10.
   */
  public static final int[] attrSetCapD = new int[]{
      2130969633,
      2130969634,
      2130969635,
      2130969637,
      2130969638,
      2130969639,
      2130969640,
      2130969646,
      2130969659,
      2130969676,
      2130969680
  };
  /**
   * Two entries, indices 0 and 1.
   */
  public static final int[] attrSetCapE = new int[]{
      2130969552,
      2130969606
  };
  /**
   * Three entries; 2130969889 is last here, at index 2.
   */
  public static final int[] attrSetCapF = new int[]{
      2130969061,
      2130969355,
      2130969889
  };
  /**
   * Thirteen entries. Five of its ids also appear in attrSetCapK1 at other positions: 2130968927
   * is index 10 here and index 3 there, because attrSetCapK1 starts at 2130968924 and also holds
   * 2130968926.
   */
  public static final int[] attrSetCapG = new int[]{
      16843071,
      16843072,
      2130968739,
      2130968740,
      2130968741,
      2130968743,
      2130968744,
      2130968745,
      2130968924,
      2130968925,
      2130968927,
      2130968928,
      2130968930
  };
  /**
   * Ten entries whose value is 2130968747 plus the index, so index 4 holds 2130968751 and index 9
   * holds 2130968756.
   */
  public static final int[] attrSetCapH = new int[]{
      2130968747,
      2130968748,
      2130968749,
      2130968750,
      2130968751,
      2130968752,
      2130968753,
      2130968754,
      2130968755,
      2130968756
  };
  /**
   * Four entries; 16843016 is at index 0.
   */
  public static final int[] attrSetCapI = new int[]{
      16843016,
      2130968759,
      2130968760,
      2130968761
  };
  /**
   * Forty-two entries, indices 0 to 41; seven smaller ids fill indices 0 to 6 before the larger
   * ones begin at index 7.
   */
  public static final int[] attrSetCapJ = new int[]{
      16842804,
      16842901,
      16842904,
      16842923,
      16843039,
      16843087,
      16843237,
      2130968765,
      2130968766,
      2130968770,
      2130968771,
      2130968774,
      2130968775,
      2130968776,
      2130968778,
      2130968779,
      2130968780,
      2130968781,
      2130968782,
      2130968783,
      2130968784,
      2130968789,
      2130968790,
      2130968791,
      2130968793,
      2130968808,
      2130968809,
      2130968810,
      2130968811,
      2130968812,
      2130968813,
      2130968814,
      2130969039,
      2130969150,
      2130969164,
      2130969168,
      2130969570,
      2130969595,
      2130969603,
      2130969613,
      2130969844,
      2130969859
  };
  /**
   * Seven entries, indices 0 to 6.
   */
  public static final int[] attrSetCapK = new int[]{
      2130968764,
      2130968785,
      2130968786,
      2130968787,
      2130969591,
      2130969626,
      2130969627
  };
  /**
   * Three entries, indices 0 to 2.
   */
  public static final int[] attrSetCapL = new int[]{
      2130969185,
      2130969187,
      2130969188
  };
  /**
   * Two entries, indices 0 and 1.
   */
  public static final int[] attrSetCapM = new int[]{
      2130968804,
      2130968807
  };
  /**
   * Three entries; 2130969384 is index 1 here and the only entry of attrSetZ1.
   */
  public static final int[] attrSetCapN = new int[]{
      2130968805,
      2130969384,
      2130969592
  };
  /**
   * Twenty-four entries; 2130969889 falls at index 18 here, one more position for the same id
   * across these arrays.
   */
  public static final int[] attrSetCapO = new int[]{
      2130968819,
      2130968820,
      2130968821,
      2130968931,
      2130969053,
      2130969054,
      2130969055,
      2130969056,
      2130969057,
      2130969058,
      2130969059,
      2130969060,
      2130969069,
      2130969132,
      2130969407,
      2130969580,
      2130969582,
      2130969742,
      2130969889,
      2130969891,
      2130969892,
      2130969899,
      2130969902,
      2130969906
  };
  /**
   * Two entries, indices 0 and 1.
   */
  public static final int[] attrSetCapP = new int[]{
      2130969246,
      2130969247
  };
  /**
   * Five entries; 16843173 is index 0 here, index 0 of attrSetQ0 as well, and index 2 of
   * attrSetP1.
   */
  public static final int[] attrSetCapQ = new int[]{
      16843173,
      16843551,
      16844359,
      2130968622,
      2130969227
  };
  /**
   * Four entries. Its first two ids also open attrSetS0Cap, but 2130968729 is index 2 here, index
   * 5 in attrSetS0Cap and index 0 in attrSetV0Cap.
   */
  public static final int[] attrSetCapR = new int[]{
      16843015,
      2130968719,
      2130968729,
      2130968730
  };
  /**
   * One hundred twenty-four entries. It agrees with attrSetCapW through index 33, then holds
   * 2130968912 at index 34, which attrSetCapW lacks, so 2130969003 is index 35 here and index 34
   * there. From index 13 on it also differs from attrSetCapX, which inserts two ids first.
   */
  public static final int[] attrSetCapS = new int[]{
      16842948,
      16842960,
      16842972,
      16842996,
      16842997,
      16842999,
      16843000,
      16843001,
      16843002,
      16843039,
      16843040,
      16843071,
      16843072,
      16843551,
      16843552,
      16843553,
      16843554,
      16843555,
      16843556,
      16843557,
      16843558,
      16843559,
      16843560,
      16843701,
      16843702,
      16843770,
      16843840,
      2130968626,
      2130968629,
      2130968673,
      2130968674,
      2130968675,
      2130968758,
      2130968911,
      2130968912,
      2130969003,
      2130969101,
      2130969102,
      2130969103,
      2130969104,
      2130969105,
      2130969106,
      2130969107,
      2130969108,
      2130969109,
      2130969110,
      2130969111,
      2130969112,
      2130969113,
      2130969115,
      2130969116,
      2130969117,
      2130969118,
      2130969119,
      2130969139,
      2130969251,
      2130969252,
      2130969253,
      2130969254,
      2130969255,
      2130969256,
      2130969257,
      2130969258,
      2130969259,
      2130969260,
      2130969261,
      2130969262,
      2130969263,
      2130969264,
      2130969265,
      2130969266,
      2130969267,
      2130969268,
      2130969269,
      2130969270,
      2130969271,
      2130969272,
      2130969273,
      2130969274,
      2130969275,
      2130969276,
      2130969277,
      2130969278,
      2130969279,
      2130969280,
      2130969281,
      2130969282,
      2130969283,
      2130969284,
      2130969285,
      2130969286,
      2130969287,
      2130969288,
      2130969289,
      2130969290,
      2130969291,
      2130969292,
      2130969293,
      2130969294,
      2130969295,
      2130969296,
      2130969298,
      2130969299,
      2130969300,
      2130969301,
      2130969302,
      2130969303,
      2130969304,
      2130969305,
      2130969306,
      2130969310,
      2130969318,
      2130969466,
      2130969467,
      2130969522,
      2130969529,
      2130969534,
      2130969547,
      2130969548,
      2130969549,
      2130969930,
      2130969932,
      2130969934,
      2130969973
  };
  /**
   * One hundred fifteen entries, indices 0 to 114; many ids match attrSetCapS but the positions
   * differ, so indices cannot be shared between the two.
   */
  public static final int[] attrSetCapT = new int[]{
      16842948,
      16842965,
      16842966,
      16842967,
      16842968,
      16842969,
      16842972,
      16842996,
      16842997,
      16842998,
      16842999,
      16843000,
      16843001,
      16843002,
      16843039,
      16843040,
      16843071,
      16843072,
      16843699,
      16843700,
      16843701,
      16843702,
      16843840,
      16844091,
      16844092,
      2130968673,
      2130968674,
      2130968675,
      2130968758,
      2130968797,
      2130968798,
      2130968799,
      2130968800,
      2130968801,
      2130968908,
      2130968911,
      2130968912,
      2130969101,
      2130969102,
      2130969103,
      2130969104,
      2130969105,
      2130969106,
      2130969107,
      2130969108,
      2130969109,
      2130969110,
      2130969111,
      2130969112,
      2130969113,
      2130969115,
      2130969116,
      2130969117,
      2130969118,
      2130969119,
      2130969139,
      2130969240,
      2130969251,
      2130969252,
      2130969253,
      2130969254,
      2130969255,
      2130969256,
      2130969257,
      2130969258,
      2130969259,
      2130969260,
      2130969261,
      2130969262,
      2130969263,
      2130969264,
      2130969265,
      2130969266,
      2130969267,
      2130969268,
      2130969269,
      2130969270,
      2130969271,
      2130969272,
      2130969273,
      2130969274,
      2130969275,
      2130969276,
      2130969277,
      2130969278,
      2130969279,
      2130969280,
      2130969281,
      2130969282,
      2130969283,
      2130969284,
      2130969285,
      2130969286,
      2130969287,
      2130969288,
      2130969289,
      2130969290,
      2130969291,
      2130969292,
      2130969293,
      2130969294,
      2130969295,
      2130969296,
      2130969298,
      2130969299,
      2130969300,
      2130969301,
      2130969302,
      2130969303,
      2130969304,
      2130969305,
      2130969306,
      2130969310,
      2130969311,
      2130969318
  };
  /**
   * Four entries, indices 0 to 3.
   */
  public static final int[] attrSetCapU = new int[]{
      2130969558,
      2130969559,
      2130969560,
      2130969561
  };
  /**
   * Two entries, indices 0 and 1.
   */
  public static final int[] attrSetCapV = new int[]{
      2130968914,
      2130969533
  };
  /**
   * One hundred eight entries; identical to attrSetCapS up to index 33, then one position behind
   * it from 2130969003 on, and further apart later where each has ids the other lacks.
   */
  public static final int[] attrSetCapW = new int[]{
      16842948,
      16842960,
      16842972,
      16842996,
      16842997,
      16842999,
      16843000,
      16843001,
      16843002,
      16843039,
      16843040,
      16843071,
      16843072,
      16843551,
      16843552,
      16843553,
      16843554,
      16843555,
      16843556,
      16843557,
      16843558,
      16843559,
      16843560,
      16843701,
      16843702,
      16843770,
      16843840,
      2130968626,
      2130968629,
      2130968673,
      2130968674,
      2130968675,
      2130968758,
      2130968911,
      2130969003,
      2130969101,
      2130969102,
      2130969103,
      2130969104,
      2130969105,
      2130969106,
      2130969107,
      2130969108,
      2130969109,
      2130969110,
      2130969111,
      2130969112,
      2130969113,
      2130969115,
      2130969116,
      2130969117,
      2130969118,
      2130969119,
      2130969139,
      2130969251,
      2130969252,
      2130969253,
      2130969257,
      2130969261,
      2130969262,
      2130969263,
      2130969266,
      2130969267,
      2130969268,
      2130969269,
      2130969270,
      2130969271,
      2130969272,
      2130969273,
      2130969274,
      2130969275,
      2130969276,
      2130969277,
      2130969280,
      2130969285,
      2130969286,
      2130969289,
      2130969290,
      2130969291,
      2130969292,
      2130969293,
      2130969294,
      2130969295,
      2130969296,
      2130969298,
      2130969299,
      2130969300,
      2130969301,
      2130969302,
      2130969303,
      2130969304,
      2130969305,
      2130969306,
      2130969310,
      2130969318,
      2130969466,
      2130969467,
      2130969468,
      2130969522,
      2130969529,
      2130969534,
      2130969547,
      2130969548,
      2130969549,
      2130969930,
      2130969932,
      2130969934,
      2130969973
  };
  /**
   * One hundred twenty-two entries. Indices 0 to 12 match attrSetCapS, then 16843189 and 16843190
   * take indices 13 and 14, so 16843551 is index 15 here against index 13 in attrSetCapS and
   * attrSetCapW.
   */
  public static final int[] attrSetCapX = new int[]{
      16842948,
      16842960,
      16842972,
      16842996,
      16842997,
      16842999,
      16843000,
      16843001,
      16843002,
      16843039,
      16843040,
      16843071,
      16843072,
      16843189,
      16843190,
      16843551,
      16843552,
      16843553,
      16843554,
      16843555,
      16843556,
      16843557,
      16843558,
      16843559,
      16843560,
      16843701,
      16843702,
      16843770,
      16843840,
      2130968626,
      2130968629,
      2130968673,
      2130968674,
      2130968675,
      2130968758,
      2130968907,
      2130968911,
      2130968912,
      2130968978,
      2130969003,
      2130969101,
      2130969102,
      2130969103,
      2130969104,
      2130969105,
      2130969106,
      2130969107,
      2130969108,
      2130969109,
      2130969110,
      2130969111,
      2130969112,
      2130969113,
      2130969115,
      2130969116,
      2130969117,
      2130969118,
      2130969119,
      2130969139,
      2130969251,
      2130969252,
      2130969253,
      2130969254,
      2130969255,
      2130969256,
      2130969257,
      2130969258,
      2130969259,
      2130969260,
      2130969261,
      2130969262,
      2130969263,
      2130969264,
      2130969265,
      2130969266,
      2130969267,
      2130969268,
      2130969270,
      2130969271,
      2130969272,
      2130969273,
      2130969274,
      2130969275,
      2130969276,
      2130969277,
      2130969278,
      2130969279,
      2130969280,
      2130969281,
      2130969282,
      2130969283,
      2130969284,
      2130969285,
      2130969286,
      2130969287,
      2130969288,
      2130969289,
      2130969290,
      2130969291,
      2130969293,
      2130969294,
      2130969295,
      2130969296,
      2130969298,
      2130969299,
      2130969300,
      2130969301,
      2130969302,
      2130969303,
      2130969304,
      2130969305,
      2130969306,
      2130969310,
      2130969318,
      2130969466,
      2130969467,
      2130969522,
      2130969529,
      2130969534,
      2130969549,
      2130969932,
      2130969934
  };
  /**
   * Two entries, indices 0 and 1.
   */
  public static final int[] attrSetCapY = new int[]{
      2130969226,
      2130969740
  };
  /**
   * Seven entries with 16842931 at index 0, the same first id as attrSetC.
   */
  public static final int[] attrSetCapZ = new int[]{
      16842931,
      2130969243,
      2130969244,
      2130969245,
      2130969297,
      2130969308,
      2130969309
  };
  /**
   * Eleven entries, indices 0 to 10.
   */
  public static final int[] attrSetA0 = new int[]{
      2130968636,
      2130968956,
      2130968957,
      2130968958,
      2130968959,
      2130968960,
      2130968961,
      2130968963,
      2130968964,
      2130968965,
      2130969414
  };
  /**
   * Six entries, indices 0 to 5.
   */
  public static final int[] attrSetB0 = new int[]{
      2130969648,
      2130969649,
      2130969651,
      2130969653,
      2130969667,
      2130969704
  };
  /**
   * Nine entries; 2130968995 is index 4 here, since 2130968994 precedes it, but index 3 in
   * attrSetCapD2, which lacks 2130968994.
   */
  public static final int[] attrSetC0 = new int[]{
      2130968991,
      2130968992,
      2130968993,
      2130968994,
      2130968995,
      2130968996,
      2130968999,
      2130969546,
      2130969590
  };
  /**
   * Eight entries, indices 0 to 7.
   */
  public static final int[] attrSetD0 = new int[]{
      2130968634,
      2130968635,
      2130968672,
      2130968827,
      2130969008,
      2130969136,
      2130969710,
      2130969865
  };
  /**
   * A single entry, 2130969023, read at index 0.
   */
  public static final int[] attrSetE0 = new int[]{
      2130969023
  };
  /**
   * Seven entries; 2130969023 is at index 1.
   */
  public static final int[] attrSetF0 = new int[]{
      2130968818,
      2130969023,
      2130969062,
      2130969063,
      2130969150,
      2130969613,
      2130969618
  };
  /**
   * Two entries; its index 0 id is also the only entry of attrSetI0.
   */
  public static final int[] attrSetG0 = new int[]{
      2130968676,
      2130968677
  };
  /**
   * Seventeen entries; the one smaller id takes index 0, and 2130969023 is at index 4.
   */
  public static final int[] attrSetH0 = new int[]{
      16842766,
      2130968655,
      2130968656,
      2130968694,
      2130969023,
      2130969039,
      2130969077,
      2130969078,
      2130969150,
      2130969162,
      2130969406,
      2130969543,
      2130969570,
      2130969595,
      2130969603,
      2130969613,
      2130969957
  };
  /**
   * One entry, the same id as index 0 of attrSetG0.
   */
  public static final int[] attrSetI0 = new int[]{
      2130968676
  };
  /**
   * Two entries, indices 0 and 1.
   */
  public static final int[] attrSetJ0 = new int[]{
      2130969216,
      2130969326
  };
  /**
   * Seven entries whose value is 2130969122 plus the index, so index 6 holds 2130969128.
   */
  public static final int[] attrSetK0 = new int[]{
      2130969122,
      2130969123,
      2130969124,
      2130969125,
      2130969126,
      2130969127,
      2130969128
  };
  /**
   * Ten entries; five smaller ids fill indices 0 to 4.
   */
  public static final int[] attrSetL0 = new int[]{
      16844082,
      16844083,
      16844095,
      16844143,
      16844144,
      2130969120,
      2130969129,
      2130969130,
      2130969131,
      2130969939
  };
  /**
   * Three entries, indices 0 to 2.
   */
  public static final int[] attrSetM0 = new int[]{
      16843017,
      16843264,
      2130969134
  };
  /**
   * Three entries; attrSetO0 drops the middle id, so 16842961 is index 2 here but index 1 there.
   */
  public static final int[] attrSetN0 = new int[]{
      16842755,
      16842960,
      16842961
  };
  /**
   * Two entries, the first and last of attrSetN0; reading 16842961 needs index 1 with this array.
   */
  public static final int[] attrSetO0 = new int[]{
      16842755,
      16842961
  };
  /**
   * Twelve entries, indices 0 to 11.
   */
  public static final int[] attrSetP0 = new int[]{
      16843165,
      16843166,
      16843169,
      16843170,
      16843171,
      16843172,
      16843265,
      16843275,
      16844048,
      16844049,
      16844050,
      16844051
  };
  /**
   * Two entries; 16843173 at index 0, as in attrSetCapQ.
   */
  public static final int[] attrSetQ0 = new int[]{
      16843173,
      16844052
  };
  /**
   * Seven entries, indices 0 to 6.
   */
  public static final int[] attrSetR0 = new int[]{
      2130968620,
      2130968889,
      2130968890,
      2130969503,
      2130969575,
      2130969576,
      2130969958
  };
  /**
   * Fourteen entries; the seven smaller ids at indices 0 to 6 run 16842996 through 16843002.
   */
  public static final int[] attrSetS0 = new int[]{
      16842996,
      16842997,
      16842998,
      16842999,
      16843000,
      16843001,
      16843002,
      2130969248,
      2130969249,
      2130969250,
      2130969307,
      2130969312,
      2130969313,
      2130969314
  };
  /**
   * Fourteen entries, indices 0 to 13.
   */
  public static final int[] attrSetT0 = new int[]{
      2130968624,
      2130968688,
      2130968713,
      2130968932,
      2130968953,
      2130969178,
      2130969179,
      2130969180,
      2130969181,
      2130969505,
      2130969572,
      2130969573,
      2130969577,
      2130969975
  };
  /**
   * Seven entries; each index k here matches index k plus 14 in attrSetCapB.
   */
  public static final int[] attrSetU0 = new int[]{
      2130969351,
      2130969352,
      2130969353,
      2130969507,
      2130969509,
      2130969510,
      2130969513
  };
  /**
   * Nineteen entries, indices 0 to 18.
   */
  public static final int[] attrSetV0 = new int[]{
      16843551,
      16843552,
      16843553,
      16843554,
      16843555,
      16843556,
      16843557,
      16843558,
      16843559,
      16843560,
      16843770,
      16843840,
      2130968955,
      2130969135,
      2130969466,
      2130969468,
      2130969930,
      2130969932,
      2130969934
  };
  /**
   * Twenty-one entries. Indices 0 to 15 match attrSetCapB0; after that this array starts at
   * 2130969977 and ends at 2130969981, so 2130969977 is index 16 here and index 17 in
   * attrSetCapB0.
   */
  public static final int[] attrSetW0 = new int[]{
      16843551,
      16843554,
      16843555,
      16843556,
      16843557,
      16843558,
      16843559,
      16843560,
      16843770,
      16843840,
      2130968955,
      2130969135,
      2130969466,
      2130969468,
      2130969932,
      2130969934,
      2130969977,
      2130969978,
      2130969979,
      2130969980,
      2130969981
  };
  /**
   * Empty, like attrSetY0 and attrSetZ0 after it; any of the three yields a zero-length result.
   */
  public static final int[] attrSetX0 = new int[]{
  };
  public static final int[] attrSetY0 = new int[]{
  };
  public static final int[] attrSetZ0 = new int[]{
  };
  /**
   * Twelve entries, indices 0 to 11.
   */
  public static final int[] attrSetCapA0 = new int[]{
      2130968955,
      2130969003,
      2130969135,
      2130969224,
      2130969468,
      2130969522,
      2130969524,
      2130969525,
      2130969526,
      2130969527,
      2130969628,
      2130969932
  };
  /**
   * Twenty-one entries; index 16 is 2130969976, which attrSetW0 lacks, shifting its last four ids
   * one place later than in attrSetW0.
   */
  public static final int[] attrSetCapB0 = new int[]{
      16843551,
      16843554,
      16843555,
      16843556,
      16843557,
      16843558,
      16843559,
      16843560,
      16843770,
      16843840,
      2130968955,
      2130969135,
      2130969466,
      2130969468,
      2130969932,
      2130969934,
      2130969976,
      2130969977,
      2130969978,
      2130969979,
      2130969980
  };
  /**
   * Thirteen entries, indices 0 to 12.
   */
  public static final int[] attrSetCapC0 = new int[]{
      2130969135,
      2130969468,
      2130969469,
      2130969470,
      2130969496,
      2130969498,
      2130969499,
      2130969936,
      2130969937,
      2130969938,
      2130969970,
      2130969971,
      2130969972
  };
  /**
   * Seventy-six entries, indices 0 to 75; nine smaller ids fill indices 0 to 8.
   */
  public static final int[] attrSetCapD0 = new int[]{
      16842948,
      16842996,
      16842997,
      16842999,
      16843000,
      16843001,
      16843002,
      16843701,
      16843702,
      2130968673,
      2130968674,
      2130968675,
      2130968758,
      2130968911,
      2130968912,
      2130969139,
      2130969251,
      2130969252,
      2130969253,
      2130969254,
      2130969255,
      2130969256,
      2130969257,
      2130969258,
      2130969259,
      2130969260,
      2130969261,
      2130969262,
      2130969263,
      2130969264,
      2130969265,
      2130969266,
      2130969267,
      2130969268,
      2130969269,
      2130969270,
      2130969271,
      2130969272,
      2130969273,
      2130969274,
      2130969275,
      2130969276,
      2130969277,
      2130969278,
      2130969279,
      2130969280,
      2130969281,
      2130969282,
      2130969283,
      2130969284,
      2130969286,
      2130969287,
      2130969288,
      2130969289,
      2130969290,
      2130969291,
      2130969292,
      2130969293,
      2130969294,
      2130969295,
      2130969296,
      2130969298,
      2130969299,
      2130969300,
      2130969301,
      2130969302,
      2130969303,
      2130969304,
      2130969305,
      2130969306,
      2130969310,
      2130969318,
      2130969405,
      2130969409,
      2130969415,
      2130969419
  };
  /**
   * Nine entries; five smaller ids take indices 0 to 4.
   */
  public static final int[] attrSetE0Cap = new int[]{
      16842927,
      16842948,
      16843046,
      16843047,
      16843048,
      2130968983,
      2130968988,
      2130969410,
      2130969612
  };
  /**
   * Four entries, indices 0 to 3.
   */
  public static final int[] attrSetF0Cap = new int[]{
      16842931,
      16842996,
      16842997,
      16843137
  };
  /**
   * Two entries, indices 0 and 1.
   */
  public static final int[] attrSetG0Cap = new int[]{
      2130969182,
      2130969186
  };
  /**
   * Two entries, indices 0 and 1.
   */
  public static final int[] attrSetH0Cap = new int[]{
      16843436,
      16843437
  };
  /**
   * Three entries, indices 0 to 2.
   */
  public static final int[] attrSetI0Cap = new int[]{
      2130968794,
      2130969175,
      2130969176
  };
  /**
   * Twenty-six entries, indices 0 to 25.
   */
  public static final int[] attrSetJ0Cap = new int[]{
      2130968625,
      2130968647,
      2130968731,
      2130968732,
      2130968733,
      2130968734,
      2130968735,
      2130968736,
      2130968737,
      2130969235,
      2130969236,
      2130969237,
      2130969238,
      2130969343,
      2130969348,
      2130969349,
      2130969948,
      2130969949,
      2130969950,
      2130969951,
      2130969952,
      2130969953,
      2130969954,
      2130969955,
      2130969961,
      2130969995
  };
  /**
   * Four entries whose value is 2130968648 plus the index.
   */
  public static final int[] attrSetK0Cap = new int[]{
      2130968648,
      2130968649,
      2130968650,
      2130968651
  };
  /**
   * Six entries whose value is 2130969356 plus the index, so index 5 holds 2130969361.
   */
  public static final int[] attrSetL0Cap = new int[]{
      2130969356,
      2130969357,
      2130969358,
      2130969359,
      2130969360,
      2130969361
  };
  /**
   * Six entries; two smaller ids at indices 0 and 1.
   */
  public static final int[] attrSetM0Cap = new int[]{
      16843296,
      16843916,
      2130969621,
      2130969622,
      2130969623,
      2130969624
  };
  /**
   * Twenty-two entries; indices 1 to 4 hold the ids found at indices 0 to 3 of attrSetQ0Cap, so
   * the same id is one index higher here.
   */
  public static final int[] attrSetN0Cap = new int[]{
      16842964,
      16843191,
      16843192,
      16843193,
      16843194,
      16843237,
      2130968655,
      2130968656,
      2130968941,
      2130969023,
      2130969163,
      2130969165,
      2130969166,
      2130969167,
      2130969169,
      2130969170,
      2130969570,
      2130969595,
      2130969603,
      2130969744,
      2130969745,
      2130969904
  };
  /**
   * Four entries, indices 0 to 3.
   */
  public static final int[] attrSetO0Cap = new int[]{
      16842766,
      2130968763,
      2130969591,
      2130969627
  };
  /**
   * Ten entries, indices 0 to 9.
   */
  public static final int[] attrSetP0Cap = new int[]{
      16843277,
      2130968967,
      2130968968,
      2130968969,
      2130968970,
      2130969492,
      2130969554,
      2130969992,
      2130969993,
      2130969994
  };
  /**
   * Ten entries; 16843191 is index 0 here and index 1 in attrSetN0Cap.
   */
  public static final int[] attrSetQ0Cap = new int[]{
      16843191,
      16843192,
      16843193,
      16843194,
      2130969197,
      2130969209,
      2130969210,
      2130969217,
      2130969218,
      2130969222
  };
  /**
   * Thirteen entries, indices 0 to 12.
   */
  public static final int[] attrSetR0Cap = new int[]{
      16843237,
      2130968742,
      2130968765,
      2130968767,
      2130968768,
      2130968769,
      2130968770,
      2130969570,
      2130969595,
      2130969603,
      2130969733,
      2130969744,
      2130969745
  };
  /**
   * Eleven entries; its last id, 2130969960, at index 10, is the only entry of attrSetD2 and index
   * 1 of attrSetV0Cap.
   */
  public static final int[] attrSetS0Cap = new int[]{
      16843015,
      2130968719,
      2130968721,
      2130968723,
      2130968724,
      2130968729,
      2130968757,
      2130968772,
      2130969040,
      2130969047,
      2130969960
  };
  /**
   * Two entries, indices 0 and 1.
   */
  public static final int[] attrSetT0Cap = new int[]{
      2130969734,
      2130969735
  };
  /**
   * Five entries, indices 0 to 4.
   */
  public static final int[] attrSetU0Cap = new int[]{
      2130968984,
      2130968986,
      2130968987,
      2130968989,
      2130969234
  };
  /**
   * Two entries; 2130968729 at index 0 is index 2 in attrSetCapR.
   */
  public static final int[] attrSetV0Cap = new int[]{
      2130968729,
      2130969960
  };
  /**
   * Nine entries, indices 0 to 8.
   */
  public static final int[] attrSetW0Cap = new int[]{
      2130969473,
      2130969474,
      2130969475,
      2130969476,
      2130969478,
      2130969479,
      2130969480,
      2130969481,
      2130969482
  };
  /**
   * Two entries; the same pair sits side by side in many arrays, for instance at indices 21 and 22
   * of attrSetCapB.
   */
  public static final int[] attrSetX0Cap = new int[]{
      2130969595,
      2130969603
  };
  /**
   * Six entries, indices 0 to 5.
   */
  public static final int[] attrSetY0Cap = new int[]{
      2130969868,
      2130969869,
      2130969870,
      2130969923,
      2130969924,
      2130969925
  };
  /**
   * Three entries; attrSetA1 differs only at index 0, so indices 1 and 2 read the same ids with
   * either array.
   */
  public static final int[] attrSetZ0Cap = new int[]{
      16843958,
      16844159,
      2130969325
  };
  /**
   * Three entries sharing indices 1 and 2 with attrSetZ0Cap.
   */
  public static final int[] attrSetA1 = new int[]{
      16842804,
      16844159,
      2130969325
  };
  /**
   * Two entries, indices 0 and 1.
   */
  public static final int[] attrSetB1 = new int[]{
      2130968806,
      2130969225
  };
  /**
   * Five entries, indices 0 to 4.
   */
  public static final int[] attrSetC1 = new int[]{
      2130969345,
      2130969347,
      2130969486,
      2130969754,
      2130969890
  };
  /**
   * Six entries, indices 0 to 5.
   */
  public static final int[] attrSetD1 = new int[]{
      16842766,
      16842960,
      16843156,
      16843230,
      16843231,
      16843232
  };
  /**
   * Twenty-three entries; thirteen smaller ids fill indices 0 to 12.
   */
  public static final int[] attrSetE1 = new int[]{
      16842754,
      16842766,
      16842960,
      16843014,
      16843156,
      16843230,
      16843231,
      16843233,
      16843234,
      16843235,
      16843236,
      16843237,
      16843375,
      2130968591,
      2130968611,
      2130968613,
      2130968623,
      2130968915,
      2130969169,
      2130969170,
      2130969494,
      2130969610,
      2130969913
  };
  /**
   * Nine entries, indices 0 to 8.
   */
  public static final int[] attrSetF1 = new int[]{
      16842926,
      16843052,
      16843053,
      16843054,
      16843055,
      16843056,
      16843057,
      2130969542,
      2130969746
  };
  /**
   * Six entries whose value is 2130969420 plus the index.
   */
  public static final int[] attrSetG1 = new int[]{
      2130969420,
      2130969421,
      2130969422,
      2130969423,
      2130969424,
      2130969425
  };
  /**
   * Six entries, indices 0 to 5.
   */
  public static final int[] attrSetH1 = new int[]{
      2130969642,
      2130969643,
      2130969644,
      2130969650,
      2130969666,
      2130969696
  };
  /**
   * Ten entries, indices 0 to 9.
   */
  public static final int[] attrSetI1 = new int[]{
      2130968626,
      2130968629,
      2130969003,
      2130969465,
      2130969467,
      2130969522,
      2130969547,
      2130969548,
      2130969549,
      2130969932
  };
  /**
   * Eight entries whose value is 2130969455 plus the index, so index 7 holds 2130969462.
   */
  public static final int[] attrSetJ1 = new int[]{
      2130969455,
      2130969456,
      2130969457,
      2130969458,
      2130969459,
      2130969460,
      2130969461,
      2130969462
  };
  public static final int[] attrSetK1 = new int[]{
      2130969497,
      2130969500
  };
  /**
   * Twenty-five entries; nine smaller ids fill indices 0 to 8.
   */
  public static final int[] attrSetL1 = new int[]{
      16842901,
      16842902,
      16842903,
      16842904,
      16842927,
      16843087,
      16843108,
      16843692,
      16844085,
      2130968692,
      2130968693,
      2130969578,
      2130969837,
      2130969838,
      2130969839,
      2130969840,
      2130969841,
      2130969855,
      2130969856,
      2130969857,
      2130969858,
      2130969860,
      2130969861,
      2130969862,
      2130969863
  };
  public static final int[] attrSetM1 = new int[]{
      2130968632,
      2130968954,
      2130969240,
      2130969426,
      2130969466,
      2130969614
  };
  public static final int[] attrSetN1 = new int[]{
      2130968971,
      2130969241
  };
  public static final int[] attrSetO1 = new int[]{
      2130969796,
      2130969797,
      2130969798
  };
  public static final int[] attrSetP1 = new int[]{
      16843093,
      16843097,
      16843173,
      2130969350,
      2130969595
  };
  /**
   * Fourteen entries; 2130969023 is at index 1.
   */
  public static final int[] attrSetQ1 = new int[]{
      2130968655,
      2130969023,
      2130969195,
      2130969196,
      2130969201,
      2130969202,
      2130969206,
      2130969207,
      2130969208,
      2130969220,
      2130969221,
      2130969222,
      2130969230,
      2130969411
  };
  public static final int[] attrSetR1 = new int[]{
      2130969143,
      2130969204,
      2130969413,
      2130969507,
      2130969513
  };
  /**
   * Thirty-five entries, indices 0 to 34; 16842931 opens it at index 0.
   */
  public static final int[] attrSetS1 = new int[]{
      16842931,
      16842964,
      16842973,
      16843039,
      2130968697,
      2130968986,
      2130968987,
      2130969014,
      2130969023,
      2130969143,
      2130969196,
      2130969198,
      2130969200,
      2130969201,
      2130969202,
      2130969203,
      2130969208,
      2130969209,
      2130969210,
      2130969211,
      2130969212,
      2130969213,
      2130969214,
      2130969215,
      2130969219,
      2130969222,
      2130969223,
      2130969411,
      2130969595,
      2130969603,
      2130969747,
      2130969748,
      2130969749,
      2130969750,
      2130969914
  };
  public static final int[] attrSetT1 = new int[]{
      2130968803,
      2130969795
  };
  /**
   * Nineteen entries, indices 0 to 18.
   */
  public static final int[] attrSetU1 = new int[]{
      2130968637,
      2130969000,
      2130969001,
      2130969002,
      2130969324,
      2130969401,
      2130969408,
      2130969471,
      2130969490,
      2130969502,
      2130969571,
      2130969714,
      2130969715,
      2130969716,
      2130969717,
      2130969718,
      2130969915,
      2130969916,
      2130969917
  };
  public static final int[] attrSetV1 = new int[]{
      16843126,
      16843465,
      2130969504
  };
  public static final int[] attrSetW1 = new int[]{
      2130969730
  };
  public static final int[] attrSetX1 = new int[]{
      16842972,
      16843551,
      2130969285,
      2130969466,
      2130969973
  };
  public static final int[] attrSetY1 = new int[]{
      2130969669,
      2130969671,
      2130969673,
      2130969674
  };
  public static final int[] attrSetZ1 = new int[]{
      2130969384
  };
  public static final int[] attrSetCapA1 = new int[]{
      2130969417,
      2130969965
  };
  /**
   * Thirteen entries; 2130969656 is at index 1 here, index 2 in attrSetCapY1 and index 0 in
   * attrSetA2 and attrSetB2.
   */
  public static final int[] attrSetCapB1 = new int[]{
      2130969654,
      2130969656,
      2130969688,
      2130969689,
      2130969690,
      2130969691,
      2130969692,
      2130969693,
      2130969694,
      2130969695,
      2130969701,
      2130969702,
      2130969703
  };
  public static final int[] attrSetCapC1 = new int[]{
      2130969506,
      2130969512
  };
  public static final int[] attrSetCapD1 = new int[]{
      16842948,
      16842987,
      16842993,
      2130969079,
      2130969080,
      2130969081,
      2130969082,
      2130969083,
      2130969242,
      2130969568,
      2130969709,
      2130969721
  };
  public static final int[] attrSetCapE1 = new int[]{
      2130969319,
      2130969320,
      2130969569
  };
  public static final int[] attrSetCapF1 = new int[]{
      2130969190
  };
  public static final int[] attrSetCapG1 = new int[]{
      2130968683
  };
  public static final int[] attrSetCapH1 = new int[]{
      16842804,
      16843087,
      16843088,
      2130968972,
      2130968974,
      2130969023,
      2130969133,
      2130969151,
      2130969486,
      2130969744,
      2130969745,
      2130969888
  };
  /**
   * Twenty-seven entries; seven smaller ids fill indices 0 to 6.
   */
  public static final int[] attrSetCapI1 = new int[]{
      16842804,
      16842970,
      16843039,
      16843087,
      16843088,
      16843296,
      16843364,
      2130968627,
      2130968628,
      2130968639,
      2130968808,
      2130968905,
      2130968973,
      2130969138,
      2130969143,
      2130969151,
      2130969171,
      2130969239,
      2130969550,
      2130969551,
      2130969583,
      2130969584,
      2130969585,
      2130969752,
      2130969761,
      2130969959,
      2130969974
  };
  public static final int[] attrSetCapJ1 = new int[]{
      2130968936,
      2130968937,
      2130968938,
      2130968939,
      2130968940,
      2130968942,
      2130968943,
      2130968944,
      2130968945,
      2130968946
  };
  /**
   * Eleven entries whose first seven values are 2130968924 plus the index.
   */
  public static final int[] attrSetCapK1 = new int[]{
      2130968924,
      2130968925,
      2130968926,
      2130968927,
      2130968928,
      2130968929,
      2130968930,
      2130969595,
      2130969603,
      2130969744,
      2130969745
  };
  /**
   * Same two ids as attrSetA and attrIds170, in a separate array.
   */
  public static final int[] attrSetCapL1 = new int[]{
      2130969889,
      2130969963
  };
  public static final int[] attrSetCapM1 = new int[]{
      16843039,
      16843040,
      16843840,
      2130968655,
      2130968678,
      2130968935,
      2130969595,
      2130969603
  };
  public static final int[] attrSetCapN1 = new int[]{
      2130968726,
      2130968868,
      2130969579
  };
  /**
   * Twenty-five entries; 2130969919 is at index 21.
   */
  public static final int[] attrSetCapO1 = new int[]{
      16842766,
      16842788,
      16843078,
      16843486,
      16843487,
      2130969140,
      2130969141,
      2130969228,
      2130969229,
      2130969418,
      2130969866,
      2130969867,
      2130969871,
      2130969872,
      2130969873,
      2130969877,
      2130969878,
      2130969879,
      2130969883,
      2130969884,
      2130969885,
      2130969919,
      2130969920,
      2130969921,
      2130969926
  };
  public static final int[] attrSetCapP1 = new int[]{
      2130969142
  };
  /**
   * Three entries whose value is 2130969630 plus the index.
   */
  public static final int[] attrSetCapQ1 = new int[]{
      2130969630,
      2130969631,
      2130969632
  };
  public static final int[] attrSetCapR1 = new int[]{
      16843039,
      2130968612,
      2130968630,
      2130968652,
      2130968655,
      2130968656,
      2130969023,
      2130969402,
      2130969595,
      2130969603
  };
  public static final int[] attrSetCapS1 = new int[]{
      16842930,
      16843126,
      16843131,
      16843362,
      2130969537
  };
  /**
   * Nine entries; 2130968995 is index 4 here, index 3 in attrSetCapD2 and index 4 in attrSetC0.
   */
  public static final int[] attrSetCapT1 = new int[]{
      2130968966,
      2130968991,
      2130968992,
      2130968993,
      2130968995,
      2130968996,
      2130968997,
      2130968998,
      2130969743
  };
  public static final int[] attrSetCapU1 = new int[]{
      16842960,
      2130968913
  };
  /**
   * Same contents and order as attrSetJ, held in its own array.
   */
  public static final int[] attrSetCapV1 = new int[]{
      16843036,
      16843156,
      16843157,
      16843158,
      16843532,
      16843533
  };
  /**
   * One entry; 16843161 here is index 0, as in attrSetL, not index 1 as in attrSetK.
   */
  public static final int[] attrSetCapW1 = new int[]{
      16843161
  };
  public static final int[] attrSetCapX1 = new int[]{
      2130968975
  };
  public static final int[] attrSetCapY1 = new int[]{
      2130969645,
      2130969655,
      2130969656,
      2130969658,
      2130969664,
      2130969665,
      2130969705
  };
  public static final int[] attrSetCapZ1 = new int[]{
      2130969636,
      2130969641,
      2130969647,
      2130969652,
      2130969657,
      2130969660,
      2130969661,
      2130969662,
      2130969663,
      2130969668,
      2130969670,
      2130969672,
      2130969675,
      2130969677,
      2130969678,
      2130969682,
      2130969683,
      2130969684,
      2130969687,
      2130969699
  };
  public static final int[] attrSetA2 = new int[]{
      2130969656,
      2130969679,
      2130969681,
      2130969685,
      2130969686,
      2130969697,
      2130969698,
      2130969700
  };
  /**
   * Two entries; 2130969658 is index 1 here and index 3 in attrSetCapY1.
   */
  public static final int[] attrSetB2 = new int[]{
      2130969656,
      2130969658
  };
  public static final int[] attrSetC2 = new int[]{
      16843044,
      16843045,
      16843074,
      2130969616,
      2130969713,
      2130969762,
      2130969763,
      2130969765,
      2130969874,
      2130969875,
      2130969876,
      2130969918,
      2130969928,
      2130969929
  };
  /**
   * One entry, also the last id of attrSetS0Cap.
   */
  public static final int[] attrSetD2 = new int[]{
      2130969960
  };
  public static final int[] attrSetE2 = new int[]{
      16842754,
      16842994,
      16843087
  };
  /**
   * Twenty-seven entries. For indices 0 to 21 the value is 2130969766 plus the index; index 22
   * skips to 2130969789, so the rule stops holding there.
   */
  public static final int[] attrSetF2 = new int[]{
      2130969766,
      2130969767,
      2130969768,
      2130969769,
      2130969770,
      2130969771,
      2130969772,
      2130969773,
      2130969774,
      2130969775,
      2130969776,
      2130969777,
      2130969778,
      2130969779,
      2130969780,
      2130969781,
      2130969782,
      2130969783,
      2130969784,
      2130969785,
      2130969786,
      2130969787,
      2130969789,
      2130969790,
      2130969792,
      2130969793,
      2130969794
  };
  /**
   * Sixteen entries whose last four ids are the last four of attrSetT, at indices 12 to 15 here.
   */
  public static final int[] attrSetG2 = new int[]{
      16842901,
      16842902,
      16842903,
      16842904,
      16842906,
      16842907,
      16843105,
      16843106,
      16843107,
      16843108,
      16843692,
      16844165,
      2130969121,
      2130969130,
      2130969799,
      2130969854
  };
  public static final int[] attrSetH2 = new int[]{
      16842901,
      16842902,
      16842903,
      16843087,
      16843105,
      16843106,
      16843107,
      16843108,
      16843692,
      2130968692,
      2130968693,
      2130969845,
      2130969855,
      2130969856
  };
  public static final int[] attrSetI2 = new int[]{
      2130969849
  };
  /**
   * Seventy-two entries, indices 0 to 71; seven smaller ids fill indices 0 to 6.
   */
  public static final int[] attrSetJ2 = new int[]{
      16842766,
      16842906,
      16843039,
      16843071,
      16843088,
      16843095,
      16843098,
      2130968702,
      2130968703,
      2130968704,
      2130968705,
      2130968706,
      2130968707,
      2130968708,
      2130968709,
      2130968710,
      2130968711,
      2130968712,
      2130968947,
      2130968948,
      2130968949,
      2130968950,
      2130968951,
      2130968952,
      2130969029,
      2130969030,
      2130969031,
      2130969032,
      2130969033,
      2130969034,
      2130969035,
      2130969036,
      2130969041,
      2130969042,
      2130969043,
      2130969044,
      2130969045,
      2130969046,
      2130969048,
      2130969049,
      2130969052,
      2130969145,
      2130969146,
      2130969147,
      2130969148,
      2130969154,
      2130969155,
      2130969156,
      2130969157,
      2130969517,
      2130969518,
      2130969519,
      2130969520,
      2130969521,
      2130969530,
      2130969531,
      2130969532,
      2130969539,
      2130969540,
      2130969541,
      2130969595,
      2130969603,
      2130969723,
      2130969724,
      2130969725,
      2130969726,
      2130969727,
      2130969728,
      2130969729,
      2130969758,
      2130969759,
      2130969760
  };
  public static final int[] attrIds167 = new int[]{
      16842804,
      2130969037,
      2130969038
  };
  /**
   * One entry; attrIds171 has the same single id in its own array.
   */
  public static final int[] attrIds168 = new int[]{
      2130969889
  };
  /**
   * The two ids of attrSetA at the same indices 0 and 1, plus a third at index 2.
   */
  public static final int[] attrIds169 = new int[]{
      2130969889,
      2130969963,
      2130969964
  };
  public static final int[] attrIds170 = new int[]{
      2130969889,
      2130969963
  };
  public static final int[] attrIds171 = new int[]{
      2130969889
  };
  /**
   * Three entries; the id at index 0 of attrSetA moves to index 1 here because 2130969615 precedes
   * it.
   */
  public static final int[] attrIds172 = new int[]{
      2130969615,
      2130969889,
      2130969963
  };
  public static final int[] attrIds173 = new int[]{
      2130968916,
      2130968917,
      2130969738,
      2130969905
  };
  /**
   * Thirty entries; 2130968918 is at index 5, while it is index 3 in attrSetB.
   */
  public static final int[] attrIds174 = new int[]{
      16842927,
      16843072,
      2130968720,
      2130968816,
      2130968817,
      2130968918,
      2130968919,
      2130968920,
      2130968921,
      2130968922,
      2130968923,
      2130969344,
      2130969346,
      2130969403,
      2130969411,
      2130969484,
      2130969485,
      2130969537,
      2130969753,
      2130969755,
      2130969756,
      2130969889,
      2130969893,
      2130969894,
      2130969895,
      2130969896,
      2130969897,
      2130969898,
      2130969900,
      2130969901
  };
  public static final int[] attrIds175 = new int[]{
      16842804,
      16842904,
      16842965,
      16842998,
      16843071,
      16843072,
      16843087,
      2130968655
  };
  public static final int[] attrIds176 = new int[]{
      2130969472,
      2130969477
  };
  /**
   * Two entries; 2130969889 is at index 1 here.
   */
  public static final int[] attrIds177 = new int[]{
      2130969753,
      2130969889
  };
  /**
   * Twelve entries; indices 0 to 8 hold 16843552 plus the index.
   */
  public static final int[] attrIds178 = new int[]{
      16843552,
      16843553,
      16843554,
      16843555,
      16843556,
      16843557,
      16843558,
      16843559,
      16843560,
      16843770,
      16843840,
      2130969930
  };
  public static final int[] attrIds179 = new int[]{
      16842960,
      2130968645,
      2130968909,
      2130968910,
      2130969018,
      2130969241,
      2130969463,
      2130969522,
      2130969722,
      2130969931,
      2130969933
  };
  /**
   * Five entries; 2130968913 is index 0 here and index 1 in attrSetCapU1.
   */
  public static final int[] attrIds180 = new int[]{
      2130968913,
      2130969563,
      2130969564,
      2130969565,
      2130969566
  };
  public static final int[] attrIds181 = new int[]{
      16842752,
      16842970,
      2130969508,
      2130969511,
      2130969864
  };
  public static final int[] attrIds182 = new int[]{
      16842964,
      2130968655,
      2130968656
  };
  /**
   * One entry, read at index 0.
   */
  public static final int[] attrSetCapA2 = new int[]{
      16842948
  };
  public static final int[] attrSetCapB2 = new int[]{
      16842960,
      16842994,
      16842995
  };
  public static final int[] attrSetCapC2 = new int[]{
      16842960,
      2130968576,
      2130968577,
      2130968802,
      2130969018,
      2130969172,
      2130969173,
      2130969463,
      2130969468,
      2130969501,
      2130969522,
      2130969594,
      2130969931,
      2130969956,
      2130969969
  };
  /**
   * Seven entries; lacks 2130968994, so its ids after 2130968993 sit one index lower than in
   * attrSetC0.
   */
  public static final int[] attrSetCapD2 = new int[]{
      2130968991,
      2130968992,
      2130968993,
      2130968995,
      2130968996,
      2130968997,
      2130968998
  };
  public static final int[] attrSetCapE2 = new int[]{
      2130969706,
      2130969707,
      2130969708
  };
  /**
   * Six entries. Together with attrSetCapG2 and attrSetCapH2, which share no id with it or each
   * other, it covers each id from 2130968891 to 2130968904 once: fourteen ids across six, six and
   * two entries.
   */
  public static final int[] attrSetCapF2 = new int[]{
      2130968891,
      2130968893,
      2130968894,
      2130968900,
      2130968901,
      2130968903
  };
  public static final int[] attrSetCapG2 = new int[]{
      2130968892,
      2130968896,
      2130968897,
      2130968898,
      2130968899,
      2130968904
  };
  public static final int[] attrSetCapH2 = new int[]{
      2130968895,
      2130968902
  };
  public static final int[] attrSetCapI2 = new int[]{
      2130968908
  };
  /**
   * Six entries, indices 0 to 5.
   */
  public static final int[] attrSetCapJ2 = new int[]{
      2130969940,
      2130969941,
      2130969942,
      2130969945,
      2130969946,
      2130969947
  };
}

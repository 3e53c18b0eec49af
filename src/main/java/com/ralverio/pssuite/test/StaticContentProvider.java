/*
 * Read-only content provider that builds its results in memory and never stores anything. query
 * fills a StaticCursor with rows in the order of the columns array. A URI ending in a numeric id
 * yields one row for that id. Any other URI, including CONTENT_URI itself, yields twenty rows
 * numbered 0 to 19. Every row carries placeholder values except the id and the title taken from
 * displayName, and delete, insert and update change nothing.
 */
package com.ralverio.pssuite.test;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class StaticContentProvider extends ContentProvider {

  public static final String TAG = StaticContentProvider.class.getSimpleName();
  /**
   * CONTENT_URI has no path, so querying it takes the list branch of query, while appending an id
   * selects a single row.
   */
  public static final String CONTENT_AUTHORITY = "com.ralverio.pssuite.test";
  public static final String PROVIDER_NAME = CONTENT_AUTHORITY + "."
      + StaticContentProvider.class.getSimpleName();
  public static final Uri CONTENT_URI = Uri.parse("content://" + PROVIDER_NAME);
  /**
   * Titles for the name column, indexed by row id. There are 20 entries, matching the loop bound
   * in query, so a single-row id must be between 0 and 19.
   */
  public static final String[] displayName = {"Final Fantasy VII","Final Fantasy VI",
      "This is a very long title indeed no title should be this long",
      "Super Street Fighter 2 Alpha Turbo Ultra Remix Deluxe Extra Very Long Title Edition",
      "Twisted Metal 4","SpungeBob Squarepants","Chrono Cross","Final Fantasy Origins",
      "Army of Two","Bayonetta","Guitar Hero","Winter Olympics 2010","Trine",
      "Little Big Planet","Borderlands","Pain","Uncharted 2","Modern Warfare 2",
      "Metal Gear Solid","Modern Warfare"};

  public static final String[] gamesNames = {"Aacodazodj", "Acmhakwzfe", "Afoxbaftdo", "Afpivfrqra",
      "Aimevutvtj", "Alyuaidlcl", "Aosfdyhzmw", "Arvtbbqfqx", "Athuatzulm", "Atipxqcuvp",
      "Atzxydcfyi", "Auhaztbyet", "Autcmzvxko", "Avdmljljrd", "Awqmagorcm", "Bapigwlcuw",
      "Bayxhwbtrv", "Bcicsamrfp", "Bihkicpvug", "Bjvpyibctw", "Bkfshrljsr", "Blxmdgkruz",
      "Bqpankphpk", "Bqrtebpqij", "Brerfjmmfc", "Bskornchiu", "Bwfbofgizu", "Byfzuzeuen",
      "Byvckfjelh", "Bzyffxgjjs", "Cdhwyhnrga", "Chxundpcjn", "Cjseklcygh", "Cnzlgrnuew",
      "Crpptbtsoa", "Csbeigjjke", "Ctfzhribbc", "Cvcfhnxqfp", "Cvivxdslmj", "Cyaiavpwlb",
      "Dbqmvvglxp", "Ddgkcriqqv", "Dlbqlhkemy", "Dooqverpql", "Dunxpxtoge", "Ejnnqdbryp",
      "Erbfitxmrr", "Euapfpskyx", "Evafgfdrfo", "Ewullxglzq", "Ezxwosgoge", "Flkwsrrtqe",
      "Fnuxraeetj", "Fzemvlrpuf", "Fzlvtiwdyj", "Gcxrgvznze", "Gjgyzgwarz", "Gkhbvwpnhf",
      "Gltovhcszc", "Gndzgorawu", "Goemywvcvh", "Gpitatbpna", "Grltvngkiv", "Grmeswhwfc",
      "Gsoppnbrfn", "Gsxuyynpmk", "Gtrjnordxs", "Gwdbsrnlns", "Haaozfvmgg", "Havznpldqb",
      "Hckrcefhek", "Hnmyrcmpub", "Hnrmrucnwa", "Hqqnuolgpw", "Htgeftehxb", "Hthduxvlpu",
      "Htrjrljfgs", "Huhqwyawik", "Huojacguvl", "Hxikuhcwbr", "Hzxuvjkpkk", "Ibbvedotno",
      "Idddzputli", "Idqaksiaow", "Ieqbwmdpho", "Iljqlwrbiz", "Ioyuvizvww", "Ipoagqzxue",
      "Irtvwbsgun", "Ixzbzuthcu", "Izolvdohri", "Jimvefmqnx", "Jiyzrvgkrt", "Jlkrlgahxr",
      "Jmqdfrztqj", "Jpqakbbofk", "Jurublljpj", "Jwbzwbvsyu", "Jzydukyhmd", "Kbaqdzurps",
      "Kbqzneilms", "Kcrsssibjk", "Keuinynfac", "Kospzcwnvc", "Kpwpnbvufc", "Kryapohtfp",
      "Kwfolyrdpx", "Kxawoafvcy", "Kydeukdlrz", "Leomfhldto", "Lguiielyef", "Lhqnepizeu",
      "Lihnqltvfs", "Lmizwhvtlv", "Lneqznpgoc", "Lqteauzqan", "Lqzmiukcgv", "Lttxiwuhac",
      "Ltzrhukkog", "Lzifdvtndl", "Mbncnoljfu", "Mdwcvbfbya", "Mkzlsbotiy", "Mqelhxenie",
      "Mqovevefyp", "Musdsxwbhw", "Mwybcrzzdd", "Nbxizxgsgv", "Ncnznmnykf", "Nejvvcnhbo",
      "Nhradmiskj", "Nodafoydvp", "Nowtrgqenu", "Ntuqyvbufw", "Nuijgxhstk", "Nwgufajlsp",
      "Nwvmarjtjo", "Nyneyhhdmv", "Nyyrieipoa", "Nzknpibrcd", "Oayjkkynhf", "Odjxdlcpri",
      "Ofgswccuwc", "Ogitfahvjm", "Ojgvrxpemf", "Omvslojrxg", "Oqszluwhrh", "Oqutxsanjd",
      "Ouiwajnjeq", "Oyiyowzjnr", "Pbcazutyjj", "Pddevuvnxv", "Pewfgzflhg", "Pfoqvbosbh",
      "Pggbasctij", "Pqnjazoocn", "Pqoawrfmlo", "Pysrbghrfd", "Qaurquncgu", "Qcwjianqrb",
      "Qhbjtuwimn", "Qhsgbhbeml", "Qmifdvqmcd", "Qqbhbweqrj", "Qsjzeqygir", "Qtuulbtiyl",
      "Qxrhzprpod", "Qzhfmmznyf", "Rbzukuyick", "Rezemxbjua", "Rfbgqcpwxe", "Rggwkirpxp",
      "Rjnckigzek", "Rkkmhwwisu", "Rrbvbmyhoe", "Rvkcyjbfau", "Rwjulqkljq", "Rzxhpgukim",
      "Sbfqnzdgnl", "Seixwfxncm", "Sfkrwlnuzx", "Sggqgqppmt", "Shgdlssyar", "Stuklvrrce",
      "Tfrlwlimkr", "Tkobudlojy", "Ttwvtdmgau", "Tuhqyzadad", "Tvbjydeenj", "Twmhqtdciy",
      "Twutsvzsln", "Tyawbldcmy", "Tzkalskevo", "Ubbhuqpoax", "Ufhfwytapg", "Ufpxwglycp",
      "Ulasycwgji", "Unpnrtvwti", "Upolxekwvo", "Upufeubkfe", "Urimhnlyjj", "Uuktcrmeuj",
      "Uvyiaurymc", "Uwxmzvwauq", "Uxosecigui", "Uzmjxnaubc", "Vaiyswayqg", "Vasygdwmcu",
      "Vboqipcafm", "Vbpwipiaqo", "Vciszmgdbq", "Vcrrijsbyt", "Vehsonklmh", "Vgffiasmdb",
      "Vgktzoguzz", "Vroyvcdtmz", "Vxqyolyrpn", "Vzxeatyvbz", "Wdudwqqbvp", "Wfhwrngfmh",
      "Wfqtvekkuv", "Wgtczyissp", "Whzruqnbgh", "Wjbsojmexr", "Wmkigkrwvg", "Wokxsdcblm",
      "Wrjfzuxtbo", "Wsgkqgdsvk", "Wslfudszsk", "Wsmpbuamab", "Wuthlihxhu", "Wuwuhwdczl",
      "Wvdlrvobpn", "Wxceudazkc", "Xainixkast", "Xdxszxpspa", "Xftibqdybo", "Xgcjfopsdk",
      "Xhakgmehsf", "Xinqzdcgyw", "Xiskslcsey", "Xjbzwhdxsm", "Xndzqvmesf", "Xnzyfisrll",
      "Xpaliitdzl", "Xrugdiddww", "Xsrrxagcfx", "Xwrooswqao", "Xyyvfuuwxy", "Yarwptezke",
      "Yhpryzsikt", "Yjatiqjdjt", "Yoccdqzbzm", "Yotcaudwsu", "Yqhtccktlz", "Yqrjttwsnk",
      "Yrztqqqziu", "Ysfwmonwqc", "Yusozovkco", "Yyvmqzdxpd", "Zaiisueqrm", "Zbgmgswmmx",
      "Zdqsrldssw", "Zeuawuvnbr", "Zkpymnkwpc", "Znmvjmbufe", "Zsofluenuf", "Zvhffsbier",
      "Zwwadjywhg", "Zxjwkelztn"};

  /**
   * Column order that every row in query follows value for value; with 11 names, each row array
   * needs 11 entries in this order.
   */
  String columns[] = new String[] {
      "_id",
      "container_id",
      "icon",
      "name",
      "publisher_name",
      "description",
      "manual",
      "last_time_played",
      "parental_control",
      "package_location",
      "title_id"
  };

  /**
   * Writes are ignored: delete and update report 0 affected rows and insert returns null.
   */
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  /**
   * Nothing to set up, since all data is static; true reports a successful start.
   */
  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    // Built fresh on each call, so callers never share cursor state, and the projection, selection
    // and sortOrder arguments are not applied.
    StaticCursor sc = new StaticCursor(columns);
    long id = -1;
    // If the last path segment is not a number, parseId throws, the exception is swallowed and id
    // stays -1, which selects the full list.
    try {
      id = ContentUris.parseId(uri);
    } catch (Exception e) {}
    if (id != -1) {
      Object[] row = {
          id,
          id,
          null,
          displayName[(int)id],
          "Publisher",
          "Description",
          null,
          0L,
          "Level 1","","",
      };
      sc.addRow(row);
    } else {
      // Twenty rows, one per displayName entry, with ids matching their positions, so row i's _id
      // is i.
      for (int i = 0; i < 20; i++) {
        Object[] row = {
            // add a row (depends on the number of columns)
            (long) i,
            (long) i,
            null,
            displayName[i],
            "Publisher",
            "Description",
            null,
            0L,
            "Level 1","","",
        };
        sc.addRow(row);
      }
    }
    return sc;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}

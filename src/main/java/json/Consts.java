/*
 * String constants for the json package, held as fixed text so that readers and writers spell each
 * key the same way. A constant's value does not always match its name, so any matching must use
 * the value as written.
 */
package json;

public class Consts 
{
  /**
   * Values mix snake_case, hyphenated and camelCase forms, and each must be reproduced exactly for
   * text to compare equal.
   */
  static public final String LAST_USED_LIFE_TIME = "last_used_life_time";
  /**
   * The value is shortened to "auth-entity", not a spelled-out form of the constant's name.
   */
  static public final String AUTHORISED_ENTITY = "auth-entity";
  static public final String INCREMENT = "increment";
  static public final String FACEBOOK_TEST = "facebook-test";
  static public final String IS_COMPLETE = "is_complete";
  static public final String SUBJECT = "subject";
  static public final String TITLE = "title";
  static public final String FROM_NAME = "from-name";
  static public final String PRIVACY = "privacy";
  static public final String LIVES = "lives";
  static public final String LOGIN_TYPE = "login_type";
  static public final String EMAIL = "email";
  static public final String CONTENT_TYPE = "content-type";
  static public final String MESSAGE = "message";
  static public final String GAME_TYPE = "game-type";
  static public final String GAME_TYPE_STATS = "game-type-stats";
  /**
   * These two values are camelCase, unlike the snake_case ATTEMPTS below, so a spelling such as
   * "stats_for_game_type" will not match.
   */
  static public final String STATS_FOR_CURRENT_SESSION = "statsForGameTypeCurrentSession";
  static public final String STATS_FOR_GAME_TYPE = "statsForGameType";
  static public final String ATTEMPTS = "attempts";
  static public final String ACHIEVED = "achieved";
  static public final String IS_VALID = "is_valid";
  static public final String LANGUAGE = "language";
  static public final String TOKEN = "token";
  static public final String CODE = "code";
  static public final String REFERRER = "referrer";
  static public final String START_TIME = "start_time";
  static public final String IP = "ip";
  static public final String TIMEZONE = "timezone";
  static public final String HOST = "host";
  static public final String SYNC_BACK = "sync_back";
  static public final String SYNC_TIME = "sync_time";
  static public final String CREATED_TIME = "created_time";
  static public final String UPDATED_TIME = "updated_time";
  static public final String END_TIME = "end_time";
  static public final String INVITED_USERS = "invited_users";
  static public final String SCOPES = "scopes";
  static public final String INVENTORY = "inventory";
  static public final String PRODUCTS = "products";
  static public final String DATA = "data";
  static public final String EMAIL_DATA = "email-data";
  static public final String DEVICE_TYPE = "device-type";
  static public final String TYPE = "type";
  /**
   * Another camelCase value, "analyticsId", beside the snake_case and hyphenated keys around it.
   */
  static public final String ANALYTICS_ID = "analyticsId";
  static public final String INVITATION_ID = "invitation-id";
  static public final String NAME_CHANGED = "name-changed";
  static public final String FIRST_NAME = "first_name";
  static public final String LAST_NAME = "last_name";
  static public final String GENDER = "gender";
  static public final String INVALID_TOKEN = "invalid_token";
  static public final String INCORRECT_PERMISSIONS = "incorrect_permissions";
  static public final String DATE = "date";
  static public final String RANK = "rank";
  static public final String REQUEST_RESULT = "request_result";
  /**
   * camelCase "addedDate", while CREATED_TIME and UPDATED_TIME above use snake_case.
   */
  static public final String ADDED_DATE = "addedDate";
  static public final String ACHIEVEMENTS = "achievements";
  static public final String RAINING = "raining";
  static public final String FACEBOOK_POSTS = "facebook_posts";
  static public final String SIZE = "size";
  static public final String APPLICATION = "application";
  static public final String VERSIONS = "versions";
    
  static public final String QUANTITY = "quantity";
  /**
   * Compared by exact text, so the value keeps its leading and trailing hyphens and the double
   * hyphen in the middle.
   */
  static public final String UNKNOWN_NAME = "-unknown--name-";
  static public final String TOTAL_SCORE = "total_score";
  static public final String USER = "user";
  static public final String LOCALE = "locale";
  static public final String LEVELS = "levels";
  static public final String URLS = "urls";
  static public final String FRIENDS = "friends";
  static public final String CHECKSUM = "checksum";
  /**
   * The two port values differ in form: "main-port" has a hyphen after "main", while
   * "websocket-port" has none inside "websocket".
   */
  static public final String MAIN_PORT = "main-port";
  static public final String WEB_SOCKET_PORT = "websocket-port";
  static public final String NAME = "name";
  static public final String SETTINGS = "settings";

  /**
   * The value is "reviews", not a form of REVIEWS_LEFT.
   */
  static public final String REVIEWS_LEFT = "reviews";
  static public final String ERROR_MESSAGE = "error_message";
  static public final String RECEIVED = "received";
  static public final String OPTIONS = "options";
  static public final String WORD_HUNT = "word_hunt";
  static public final String TEN_WORDS = "ten_words";
  static public final String ACCESS_TOKEN = "access_token";
  static public final String OCTET_STREAM = "octet-stream";
  static public final String GIFTS = "gifts";
  static public final String BODY = "body";
  /**
   * PARAMETERS holds the short value "params".
   */
  static public final String PARAMETERS = "params";
  static public final String VALUE = "value";
  static public final String ERROR = "error";
  /**
   * "UTF-8" is the standard charset name accepted by Java's String and Charset methods.
   */
  static public final String UTF8 = "UTF-8";
  static public final String ID = "id";
  static public final String SCORE = "score";
  static public final String HIGH_SCORE = "high_score";
  /**
   * This lower-case "facebook" is not AdProviders.FACEBOOK, which is "Facebook", so String.equals
   * on the two returns false.
   */
  static public final String FACEBOOK = "facebook";
  static public final String FACEBOOK_ID = "facebook_id";
  static public final String STATUS = "status";
  static public final String RATING = "rating";
  static public final String PLAYER_RATINGS = "player-ratings";
  static public final String APP_ID = "app_id";
  static public final String USER_ID = "user_id";
  /**
   * Both provider-list values are camelCase, "interstitialAdProviders" and "bannerAdProviders".
   */
  static public final String INTERSTITIAL_AD_PROVIDERS = "interstitialAdProviders";
  static public final String BANNER_AD_PROVIDERS = "bannerAdProviders";
  static public final String SCOPE = "scope";

  static public final String LANGUAGES = "languages";
  static public final String COSTS = "costs";
  static public final String BEST_WORDS = "best_words";
  static public final String SUCCESS = "success";

  static public final String JARS = "jars";

  static public final String FREE_PLAY = "free_play";
  static public final String HIGH_SCORES = "high_scores";
  /**
   * Shortened value "last_fb_payment", unlike the constant's full name.
   */
  static public final String LAST_FACEBOOK_PAYMENT = "last_fb_payment";
  static public final String PROMOTIONS = "promotions";
  static public final String PURCHASES = "purchases";
  static public final String FIRST_PLAYED = "first_played";
  static public final String LAST_GAME_TIME = "lastGameTime";
}

/**
 * Stack of profile-related pages: the personal profile screen is the root and the parent of the
 * login, sign-up, version-info and settings screens. The refresh methods each redraw or rebuild
 * one of them, and onUpdate rebuilds the profile form. Settings get App.isReady() inverted as the
 * argument to selectList.
 */
public final class MainContainer
  extends PageStack
{
public LoginScreen loginScreen;
public SignUpScreen signUpScreen;
public VersionInfoScreen versionInfoScreen;
public AppSettingsScreen settingsTab;
public PersonalProfileScreen profileScreen;

public MainContainer(MainView view, int level, int width)
  {
    super(view, level, width);
    this.profileScreen = new PersonalProfileScreen(this, null);
    this.loginScreen = new LoginScreen(this, this.profileScreen);
    this.signUpScreen = new SignUpScreen(this, this.profileScreen);
    this.versionInfoScreen = new VersionInfoScreen(this, this.profileScreen);
    this.settingsTab = new AppSettingsScreen(this, this.profileScreen);
    this.rootPage = this.profileScreen;
  }
  
  public final void onUpdate()
  {
    refreshProfileScreen();
  }
  
  public final void refreshProfileScreen()
  {
    this.profileScreen.buildForm();
  }
  
  public final void refreshLogin()
  {
    this.loginScreen.redraw();
  }
  
  public final void refreshSignUp()
  {
    this.signUpScreen.redraw();
  }
  
  public final void refreshSettings()
  {
    this.settingsTab.selectList(!App.isReady());
  }
}

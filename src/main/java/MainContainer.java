public final class MainContainer
  extends PageStack
{
public LoginScreen radarTab;
public FavoritesScreen favoritesTab;
public AboutScreen alertsTab;
public SettingsTab2 settingsTab;
public PersonalProfileScreen listener;

/**
 * The profile screen is built first because every tab takes it as its parent. It is also the
 * initial handler.
 */
public MainContainer(MainView view, int width, int height)
  {
    super(view, width, height);
    this.listener = new PersonalProfileScreen(this, null);
    this.radarTab = new LoginScreen(this, this.listener);
    this.favoritesTab = new FavoritesScreen(this, this.listener);
    this.alertsTab = new AboutScreen(this, this.listener);
    this.settingsTab = new SettingsTab2(this, this.listener);
    this.rootPage = this.listener;
  }
  
  /**
   * Every update rebuilds the profile screen's form.
   */
  public final void onUpdate()
  {
    refreshListener();
  }
  
  public final void refreshListener()
  {
    this.listener.buildForm();
  }
  
  public final void refreshRadar()
  {
    this.radarTab.redraw();
  }
  
  public final void refreshFavorites()
  {
    this.favoritesTab.redraw();
  }
  
  public final void refreshSettings()
  {
    // The list is selected with true while the app is not ready.
    this.settingsTab.selectList(!App.isReady());
  }
}

/*
 * Each constant carries a fixed integer version, given in its declaration.
 */
package app.risk;

/** The app that embeds the collector, by the source version it reports in the settings. */
enum SourceApp
  {
    PAYPAL(1);

    final int version;

    SourceApp(int version)
    {
      this.version = version;
    }
  }

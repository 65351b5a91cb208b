// Stand-in for the MaterialShowcaseView library: ShowcaseConfig, the settings a sequence gives each
// of its items (here the delay before each one shows).
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {

    long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }
}

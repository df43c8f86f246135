/*
 * Subclasses Resources so that each lookup by resource id first tries the resources this object
 * was built with and, when that lookup throws, moves along a fixed chain of other sources. The
 * chain asks PluginUtil.getPluginResource for a Resources for the id and uses it when non-null, or
 * mOrgResources when null. If that step throws, mOrgResources is asked again; if that also throws,
 * mHostResources answers, or a NotFoundException naming the id is raised when mHostResources is
 * null. Lookups by name (getValue with a String, getIdentifier) skip the plugin step. Every
 * fallback is read from IreaderApplication.getInstance() at lookup time, so that instance and its
 * mOrgResources must be set before any lookup here misses.
 */
package com.torbedor.iReader.plugin;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Movie;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AnimRes;
import android.support.annotation.AnyRes;
import android.support.annotation.ArrayRes;
import android.support.annotation.BoolRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.FractionRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.PluralsRes;
import android.support.annotation.RawRes;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.annotation.XmlRes;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.LOG;

import java.io.InputStream;

/**
 * Resources that look a missing id up in the plugin's resources, then in the
 * original application resources, and finally in the host resources.
 */
public class PluginResources extends Resources {

    /**
     * Passes the asset manager, metrics and configuration straight to Resources, so the first
     * attempt in every lookup below runs against whatever that AssetManager has loaded. No
     * fallback source is stored on this object.
     */
    public PluginResources(AssetManager resourceAssetManager, DisplayMetrics displayMetrics, Configuration configuration) {
        super(resourceAssetManager, displayMetrics, configuration);
    }

    private void checkResourceId(int resId) {

    }

    @Override
    public void getValue(int id, TypedValue outValue, boolean resolveRefs
    ) throws NotFoundException {
        // Unlike most methods here, the first catch takes any Exception rather than only
        // NotFoundException, so any failure of super.getValue moves on to the chain. resolveRefs
        // reaches each source unchanged, so references are resolved by whichever Resources
        // answers.
        try {
            checkResourceId(id);
            super.getValue(id, outValue, resolveRefs);
        } catch (Exception e) {
            try {
                // A null result sends this step to mOrgResources; any exception thrown by
                // getPluginResource itself, or by the source it picked, lands in the catch below.
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    res.getValue(id, outValue, resolveRefs);
                } else {
                    // When no plugin Resources is returned and mOrgResources throws here, the
                    // catch below asks mOrgResources a second time before the host step is
                    // reached.
                    IreaderApplication.getInstance().mOrgResources.getValue(id, outValue, resolveRefs);
                }
            } catch (Exception ex) {
                try {
                    IreaderApplication.getInstance().mOrgResources.getValue(id, outValue, resolveRefs);
                } catch (Exception exx) {
                    // The host step is last and has no catch, so an exception from mHostResources
                    // reaches the caller unchanged; the explicit NotFoundException is thrown only
                    // when no host Resources is set.
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        IreaderApplication.getInstance().mHostResources.getValue(id, outValue, resolveRefs);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }

    }

    /**
     * Looks a value up by its full name, such as pkg:string/title. Only a NotFoundException from
     * super starts the fallback, and there is no plugin step: a miss here goes to mOrgResources,
     * whose failure of any kind leads to mHostResources.
     */
    @Override
    public void getValue(String name, TypedValue outValue, boolean resolveRefs
    ) throws NotFoundException {
        try {
            super.getValue(name, outValue, resolveRefs);
        } catch (NotFoundException e) {
            try {
                IreaderApplication.getInstance().mOrgResources.getValue(name, outValue, resolveRefs);
            } catch (Exception ex) {
                if (IreaderApplication.getInstance().mHostResources != null) {
                    IreaderApplication.getInstance().mHostResources.getValue(name, outValue, resolveRefs);
                } else {
                    throw new NotFoundException("name=" + name + " not found");
                }
            }
        }
    }

    /**
     * Trace for an id that only the host holds: super throws NotFoundException, getPluginResource
     * returns null so mOrgResources is asked and throws, the catch asks mOrgResources again and it
     * throws again, then mHostResources returns the text. Other runtime errors from super are not
     * caught and reach the caller directly.
     */
    public CharSequence getText(int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getText(id);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getText(id);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getText(id);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getText(id);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getText(id);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    /**
     * Themeless drawable lookup. As in getValue(int), the first catch takes any Exception, so a
     * failure of super.getDrawable that is not NotFoundException also moves on to the chain.
     */
    public Drawable getDrawable(int id) throws NotFoundException {
        try {
            // Resource ids are never 0, so 0 is treated as no resource: a ColorDrawable of color 0
            // (fully transparent) is returned and no source is consulted.
            if (id == 0)
                return new ColorDrawable(0);

            checkResourceId(id);
            return super.getDrawable(id);
        } catch (Exception e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getDrawable(id);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getDrawable(id);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getDrawable(id);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getDrawable(id);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    /**
     * Unstyled string lookup by id through the chain; only a NotFoundException from super starts
     * the fallback.
     */
    public String getString(int id) throws NotFoundException {
        try {
            // Id 0 yields an empty string instead of an exception, so an unset id never reaches
            // any source.
            if (id == 0)
                return "";

            checkResourceId(id);
            return super.getString(id);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getString(id);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getString(id);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getString(id);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getString(id);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    /**
     * Returns the full name package:type/entry, e.g. pkg:string/title, from the first source in
     * the chain that knows resid; the package part is whatever the answering source reports.
     */
    public String getResourceName(int resid) throws NotFoundException {
        try {
            checkResourceId(resid);
            return super.getResourceName(resid);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(resid);
                if (res != null) {
                    return res.getResourceName(resid);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getResourceName(resid);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getResourceName(resid);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getResourceName(resid);
                    } else {
                        throw new NotFoundException("id=" + resid + " not found");
                    }
                }
            }
        }
    }

    /**
     * Returns a parser over a layout from the first source that has it; the caller owns the parser
     * and should close it when done, whichever source supplied it.
     */
    public XmlResourceParser getLayout(int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getLayout(id);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getLayout(id);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getLayout(id);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getLayout(id);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getLayout(id);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    /**
     * Scales the dimension to pixels and truncates toward zero: a value that scales to 1.6 px
     * gives 1 here, while getDimensionPixelSize gives 2 for the same id.
     */
    @Override
    public int getDimensionPixelOffset(int id
    ) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getDimensionPixelOffset(id);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getDimensionPixelOffset(id);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getDimensionPixelOffset(id);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getDimensionPixelOffset(id);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getDimensionPixelOffset(id);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Nullable
    public ColorStateList getColorStateList(int id, Theme theme) throws NotFoundException {
        // API 23 overload. Id 0 gives ColorStateList.valueOf(0), one transparent color for every
        // state, without any lookup.
        try {
            if (id == 0)
                return ColorStateList.valueOf(0);

            checkResourceId(id);
            return super.getColorStateList(id, theme);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    // The plugin resources are asked through the themed overload, as are the
                    // original and host steps.
                    return res.getColorStateList(id, theme);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getColorStateList(id, theme);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getColorStateList(id, theme);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getColorStateList(id, theme);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    /**
     * Same id 0 shortcut and chain as the themed overload, but the one-argument form is used at
     * every step, so no theme reaches any source.
     */
    @Nullable
    public ColorStateList getColorStateList(int id) throws NotFoundException {
        try {
            if (id == 0)
                return ColorStateList.valueOf(0);

            checkResourceId(id);
            return super.getColorStateList(id);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getColorStateList(id);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getColorStateList(id);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getColorStateList(id);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getColorStateList(id);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    @Override
    public DisplayMetrics getDisplayMetrics() {
        // Throwable is caught, not only Exception, so even an Error from super.getDisplayMetrics
        // leads to metrics taken from the default display instead.
        try {
            return super.getDisplayMetrics();
        } catch (Throwable e) {
            // Created before the inner try so it is returned even when the window service lookup
            // fails; in that case it holds the values of a freshly constructed DisplayMetrics.
            DisplayMetrics metrics = new DisplayMetrics();
            try {
                // The Context comes from APP.getAppContext(); the window service for
                // WINDOW_SERVICE is a WindowManager, which makes the cast hold.
                WindowManager windowManager = (WindowManager) APP.getAppContext().getSystemService(Context.WINDOW_SERVICE);
                // A null default display leaves metrics as constructed; otherwise getMetrics
                // writes the display's width, height, density and related fields into it.
                if (windowManager.getDefaultDisplay() != null)
                    windowManager.getDefaultDisplay().getMetrics(metrics);
            } catch (Throwable ee) {
                // Only the throwable's message goes to LOG.E under the label getDisplayMetrics;
                // nothing is rethrown, so the caller still receives a DisplayMetrics object.
                LOG.E("getDisplayMetrics", ee.getMessage());
            }

            // A new object is built each time this path runs, so edits a caller makes to it do not
            // carry over to later calls.
            return metrics;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Drawable getDrawable(@DrawableRes int id, @Nullable Theme theme) throws NotFoundException {
        // API 21 themed drawable lookup; theme may be null. There is no id 0 shortcut here, unlike
        // the one-argument getDrawable, so 0 goes through super and the chain like any other id.
        try {
            checkResourceId(id);
            return super.getDrawable(id, theme);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getDrawable(id, theme);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getDrawable(id, theme);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getDrawable(id, theme);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getDrawable(id, theme);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    @Override
    public boolean getBoolean(@BoolRes int id) throws NotFoundException {
        // Reads a bool resource. The primitive result has no null case, so a miss in every source
        // can only end in an exception.
        try {
            checkResourceId(id);
            return super.getBoolean(id);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getBoolean(id);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getBoolean(id);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getBoolean(id);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getBoolean(id);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    @Override
    public int getDimensionPixelSize(@DimenRes int id) throws NotFoundException {
        // Rounds the scaled dimension to the nearest pixel and keeps any non-zero size at least 1
        // pixel: 0.3 px becomes 1 and 1.6 px becomes 2.
        try {
            checkResourceId(id);
            return super.getDimensionPixelSize(id);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getDimensionPixelSize(id);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getDimensionPixelSize(id);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getDimensionPixelSize(id);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getDimensionPixelSize(id);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    @NonNull
    public String getString(@StringRes int id, Object... formatArgs) throws NotFoundException {
        // Formats the string with formatArgs for the current locale, e.g. "%1$d items" with 3
        // gives "3 items". No id 0 shortcut here, unlike getString(int), and formatArgs go
        // unchanged to every source.
        try {
            checkResourceId(id);
            return super.getString(id, formatArgs);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getString(id, formatArgs);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getString(id, formatArgs);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getString(id, formatArgs);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getString(id, formatArgs);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    @NonNull
    public CharSequence getQuantityText(@PluralsRes int id, int quantity) throws NotFoundException {
        // The locale's plural rules pick the form from quantity, e.g. in English 1 selects the one
        // form and 5 the other form; the chain decides only which plurals resource supplies them.
        // Spans in the text are kept.
        try {
            checkResourceId(id);
            return super.getQuantityText(id, quantity);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getQuantityText(id, quantity);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getQuantityText(id, quantity);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getQuantityText(id, quantity);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getQuantityText(id, quantity);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    @Override
    public CharSequence getText(@StringRes int id, CharSequence def) {
        // def is the result for a missing id, yet the first three steps call getText(id), which
        // throws on a miss; def is used only at the last step, passed to mHostResources or
        // returned directly. No NotFoundException is thrown by this method's own code.
        try {
            checkResourceId(id);
            return super.getText(id);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getText(id);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getText(id);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getText(id);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        // The two-argument form returns def rather than throwing when the host
                        // also lacks id; any other exception from the host still reaches the
                        // caller.
                        return IreaderApplication.getInstance().mHostResources.getText(id, def);
                    } else {
                        return def;
                    }
                }
            }
        }
    }

    @NonNull
    public CharSequence[] getTextArray(@ArrayRes int id) throws NotFoundException {
        // Returns the styled items of an array resource; the array comes whole from the single
        // source that answers, never merged across sources.
        try {
            checkResourceId(id);
            return super.getTextArray(id);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getTextArray(id);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getTextArray(id);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getTextArray(id);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getTextArray(id);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    @Override
    public float getDimension(@DimenRes int id) throws NotFoundException {
        // Returns the unrounded scaled value as a float, e.g. 16dp at density 2.0 gives 32.0; the
        // two pixel variants round or truncate this same value.
        try {
            checkResourceId(id);
            return super.getDimension(id);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getDimension(id);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getDimension(id);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getDimension(id);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getDimension(id);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    @Override
    public int getInteger(@IntegerRes int id) throws NotFoundException {
        // Integer resource lookup; as with getBoolean, a miss everywhere ends in an exception
        // rather than a default value.
        try {
            checkResourceId(id);
            return super.getInteger(id);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getInteger(id);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getInteger(id);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getInteger(id);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getInteger(id);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Drawable getDrawableForDensity(@DrawableRes int id, int density, @Nullable Theme theme) {
        // Loads the variant for the given density rather than the current one, e.g. density 480
        // selects an xxhdpi drawable when present. No throws clause is declared, but
        // NotFoundException is unchecked and still reaches the caller.
        try {
            checkResourceId(id);
            return super.getDrawableForDensity(id, density, theme);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getDrawableForDensity(id, density, theme);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getDrawableForDensity(id, density, theme);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getDrawableForDensity(id, density, theme);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getDrawableForDensity(id, density, theme);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    /**
     * This needs API 23. As in getColorStateList, the plugin step here does receive the theme.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public int getColor(@ColorRes int id, @Nullable Theme theme) throws NotFoundException {
        // Returns a packed ARGB int; when the id names a color state list, that list's default
        // color is returned.
        try {
            checkResourceId(id);
            return super.getColor(id, theme);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getColor(id, theme);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getColor(id, theme);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getColor(id, theme);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getColor(id, theme);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    @NonNull
    public int[] getIntArray(@ArrayRes int id) throws NotFoundException {
        // Returns an integer-array resource whole from the first source that has it, e.g. items 1,
        // 2, 3 come back as int[]{1, 2, 3}.
        try {
            checkResourceId(id);
            return super.getIntArray(id);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getIntArray(id);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getIntArray(id);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getIntArray(id);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getIntArray(id);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    @Override
    public int getColor(@ColorRes int id) throws NotFoundException {
        // Themeless color lookup returning packed ARGB, e.g. #80FF0000 comes back as 0x80FF0000,
        // half-transparent red.
        try {
            checkResourceId(id);
            return super.getColor(id);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getColor(id);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getColor(id);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getColor(id);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getColor(id);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        // Zero is the Resources convention for an unknown name, so it doubles as the starting
        // value and the not-found result.
        int retId = 0;
        try {
            // Asks this object, then mOrgResources, then mHostResources, stopping at the first
            // non-zero id; there is no plugin step. For example, if super returns 0 and
            // mOrgResources returns a non-zero id, that id is returned and the host is never
            // asked.
            retId = super.getIdentifier(name, defType, defPackage);
            if (retId == 0) {
                retId = IreaderApplication.getInstance().mOrgResources.getIdentifier(name, defType, defPackage);
            }
            if (retId == 0) {
                if (IreaderApplication.getInstance().mHostResources != null) {
                    retId = IreaderApplication.getInstance().mHostResources.getIdentifier(name, defType, defPackage);
                } else {
                    // Returning here gives the same 0 as falling through, because retId is still 0
                    // on this branch.
                    return 0;
                }
            }
        } catch (Exception e) {
        }

        // Any exception is swallowed above; each step runs only while retId is 0, so an exception
        // at any step leaves this returning 0.
        return retId;
    }

    public XmlResourceParser getXml(@XmlRes int id) throws NotFoundException {
        try {
            // Returns a parser over a compiled XML resource from the first source that has it; the
            // caller should close the parser when done.
            checkResourceId(id);
            return super.getXml(id);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getXml(id);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getXml(id);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getXml(id);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getXml(id);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    public XmlResourceParser getAnimation(@AnimRes int id) throws NotFoundException {
        try {
            // Returns a parser over an anim resource through the same chain; only the source that
            // answers changes, not the parser's contents.
            checkResourceId(id);
            return super.getAnimation(id);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getAnimation(id);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getAnimation(id);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getAnimation(id);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getAnimation(id);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    @NonNull
    public String[] getStringArray(@ArrayRes int id) throws NotFoundException {
        // Returns unstyled strings, unlike getTextArray which keeps spans; as there, the array
        // comes whole from one source.
        try {
            checkResourceId(id);
            return super.getStringArray(id);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getStringArray(id);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getStringArray(id);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getStringArray(id);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getStringArray(id);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    public String getResourceTypeName(@AnyRes int resid) throws NotFoundException {
        try {
            // Returns only the type part of the name, e.g. "string" for pkg:string/title, from the
            // first source that knows resid.
            checkResourceId(resid);
            return super.getResourceTypeName(resid);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(resid);
                if (res != null) {
                    return res.getResourceTypeName(resid);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getResourceTypeName(resid);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getResourceTypeName(resid);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getResourceTypeName(resid);
                    } else {
                        throw new NotFoundException("id=" + resid + " not found");
                    }
                }
            }
        }
    }

    public String getResourceEntryName(@AnyRes int resid) throws NotFoundException {
        try {
            // Returns only the entry part of the name, e.g. "title" for pkg:string/title.
            checkResourceId(resid);
            return super.getResourceEntryName(resid);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(resid);
                if (res != null) {
                    return res.getResourceEntryName(resid);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getResourceEntryName(resid);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getResourceEntryName(resid);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getResourceEntryName(resid);
                    } else {
                        throw new NotFoundException("id=" + resid + " not found");
                    }
                }
            }
        }
    }

    public String getResourcePackageName(@AnyRes int resid) throws NotFoundException {
        try {
            // Returns only the package part of the name, e.g. "pkg" for pkg:string/title, as
            // reported by the source that answers.
            checkResourceId(resid);
            return super.getResourcePackageName(resid);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(resid);
                if (res != null) {
                    return res.getResourcePackageName(resid);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getResourcePackageName(resid);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getResourcePackageName(resid);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getResourcePackageName(resid);
                    } else {
                        throw new NotFoundException("id=" + resid + " not found");
                    }
                }
            }
        }
    }

    public String getQuantityString(@PluralsRes int id, int quantity) throws NotFoundException {
        try {
            // The plural form is chosen by quantity but not formatted, so a "%d books" form comes
            // back with the %d still in it; the formatArgs overload below fills it in.
            checkResourceId(id);
            return super.getQuantityString(id, quantity);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getQuantityString(id, quantity);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getQuantityString(id, quantity);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getQuantityString(id, quantity);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getQuantityString(id, quantity);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    public float getFraction(@FractionRes int id, int base, int pbase) {
        try {
            // Resolves a fraction against a base: "50%" uses base, so base 200 gives 100.0, while
            // "50%p" uses pbase, so pbase 300 gives 150.0. No throws clause is declared, but
            // NotFoundException is unchecked and still reaches the caller.
            checkResourceId(id);
            return super.getFraction(id, base, pbase);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getFraction(id, base, pbase);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getFraction(id, base, pbase);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getFraction(id, base, pbase);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getFraction(id, base, pbase);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    public Movie getMovie(@RawRes int id) throws NotFoundException {
        try {
            // Decodes a raw resource, such as an animated GIF, into a Movie from the first source
            // that has it.
            checkResourceId(id);
            return super.getMovie(id);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getMovie(id);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getMovie(id);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getMovie(id);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getMovie(id);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    @NonNull
    public String getQuantityString(@PluralsRes int id, int quantity, Object... formatArgs) throws NotFoundException {
        // quantity only picks the plural form and formatArgs fill it, e.g. "%d books" with
        // quantity 3 and argument 3 gives "3 books"; to show the count it must also be passed
        // among formatArgs.
        try {
            checkResourceId(id);
            return super.getQuantityString(id, quantity, formatArgs);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.getQuantityString(id, quantity, formatArgs);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.getQuantityString(id, quantity, formatArgs);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.getQuantityString(id, quantity, formatArgs);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.getQuantityString(id, quantity, formatArgs);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    public InputStream openRawResource(@RawRes int id) throws NotFoundException {
        try {
            // Opens a stream over the raw resource from the first source that has it; the caller
            // owns the stream and must close it.
            checkResourceId(id);
            return super.openRawResource(id);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.openRawResource(id);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.openRawResource(id);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.openRawResource(id);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.openRawResource(id);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    public InputStream openRawResource(@RawRes int id, TypedValue value) throws NotFoundException {
        try {
            // As above, but value is also filled with the TypedValue describing the resource, as
            // resolved by whichever source answered.
            checkResourceId(id);
            return super.openRawResource(id, value);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.openRawResource(id, value);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.openRawResource(id, value);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.openRawResource(id, value);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.openRawResource(id, value);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    public AssetFileDescriptor openRawResourceFd(@RawRes int id) throws NotFoundException {
        try {
            // Returns a descriptor over the raw resource; a source that cannot give one raises
            // NotFoundException there, which moves the chain on to the next source.
            checkResourceId(id);
            return super.openRawResourceFd(id);
        } catch (NotFoundException e) {
            try {
                Resources res = PluginUtil.getPluginResource(id);
                if (res != null) {
                    return res.openRawResourceFd(id);
                } else {
                    return IreaderApplication.getInstance().mOrgResources.openRawResourceFd(id);
                }
            } catch (Exception ex) {
                try {
                    return IreaderApplication.getInstance().mOrgResources.openRawResourceFd(id);
                } catch (Exception exx) {
                    if (IreaderApplication.getInstance().mHostResources != null) {
                        return IreaderApplication.getInstance().mHostResources.openRawResourceFd(id);
                    } else {
                        throw new NotFoundException("id=" + id + " not found");
                    }
                }
            }
        }
    }

    @Override
    public void updateConfiguration(Configuration config, DisplayMetrics metrics) {
        // Only forwards to Resources; this override changes neither mOrgResources, mHostResources
        // nor any plugin Resources, so their configuration stays as it was.
        super.updateConfiguration(config, metrics);
    }
}

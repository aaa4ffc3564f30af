package com.bradaza.cywjavalib;

/**
 * Base class for one transition view. Native code drives it through the static methods, which act
 * on a single instance created by reflection. Subclasses override the empty hooks.
 */
public class RSNativeTransitionAdapter {

    static RSNativeTransitionAdapter instance = null;

    static boolean isAnimating = false;

    /**
     *  @brief  Function to create/ instantiate the concrete object of this base class.
     *          Concrete nature is controlled by its parameter "className".
     */
    public static void AddTransitionViewToWindow(String className)
    {
        // Only one instance exists at a time. Further calls are ignored until RemoveTransitionView
        // clears it.
        if (instance != null)
        {
            return;
        }

        try
        {
            // className must name a subclass with a public no-argument constructor. If CreateView
            // throws, instance is cleared below so that a later call can try again.
            Class<?> objClass = Class.forName(className);
            instance = (RSNativeTransitionAdapter)objClass.newInstance(); // concrete object creation
            instance.CreateView();
            isAnimating = false;
        }
        catch (Exception e)
        {
            instance = null;
        }
    }


    public static void PushCustomViewToFront()
    {
        if (instance == null)
        {
            return;
        }
        instance.PushViewToFront();
    }

    public static void StartInTransition()
    {
        if (instance == null)
        {
            return;
        }

        // While an animation runs, both in and out requests are dropped rather than queued.
        if (!isAnimating)
        {
            instance.StartInTransitionAnimation();
            isAnimating = true;
        }
    }

    //called from child
    public final void StartInTransitionAnimationCompleted() {
        isAnimating = false;
        nativeInTransitionCompleted();
    }

    public static void StartOutTransition()
    {
        if (instance == null)
        {
            return;
        }
        if (!isAnimating)
        {
            instance.StartOutTransitionAnimation();
            isAnimating = true;
        }
    }

    //called from child
    public final void StartOutTransitionAnimationCompleted()
    {
        isAnimating = false;
        nativeOutTransitionCompleted();
    }

    public static void RemoveTransitionView()
    {
        if (instance == null)
        {
            return;
        }
        // Clearing instance lets AddTransitionViewToWindow create a new one. isAnimating is not
        // reset here.
        instance.RemoveView();
        instance = null;
    }

    public static void UpdateLoadingTipsText(String loadingTips)
    {
        if (instance == null)
        {
            return;
        }
        instance.UpdateLoadingTipsTextImp(loadingTips);
    }

    public static void ShowTransitionView()
    {
        if (instance == null)
        {
            return;
        }
        instance.ShowView();
    }

    public static void HideTransitionView()
    {
        if (instance == null)
        {
            return;
        }
        instance.HideView();
    }

    public void CreateView()
    {
        // Need to be implemented in child class
    }

    public void PushViewToFront()
    {
        // Need to be implemented in child class
    }

    /**
     *  @brief  This function should instantiate and add the custom view here.
     *          To initiate "In transition animation".
     */

    public void StartInTransitionAnimation()
    {
        // Need to be implemented in child class
    }

    public static native void nativeInTransitionCompleted();

    /**
     *  @brief  This function should instantiate and add the custom view here.
     *          To initiate "Out transition animation".
     */
    public void StartOutTransitionAnimation()
    {
        // Need to be implemented in child class
    }

    public static native void nativeOutTransitionCompleted();

    /**
     *  @brief  This should remove/detach the custom view here. To cleanup.
     */
    public void RemoveView()
    {
        // Need to be implemented in child class
    }

    /**
     *  @brief  A function to replace the old loading text with new loading text.
     */
    public void UpdateLoadingTipsTextImp(String loadingTips)
    {
        // Need to be implemented in child class
    }

    /**
     *  @brief  This will add the custom view here.
     */
    public void ShowView()
    {
        // Need to be implemented in child class
    }

    /**
     *  @brief  This will make view#inVisible. But do not remove from its parent.
     */
    public void HideView()
    {
        // Need to be implemented in child class
    }
}

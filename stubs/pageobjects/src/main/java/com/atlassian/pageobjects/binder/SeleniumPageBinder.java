// Replacement for the page-object framework's injecting page binder (library not served by Maven Central).
package com.atlassian.pageobjects.binder;

import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.GlobalElementFinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.SelectElement;
import com.atlassian.pageobjects.elements.WebDriverElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.WebDriverSelectElement;
import com.google.common.primitives.Primitives;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;

/**
 * Binds page objects against one browser. {@code @Inject} fields get this binder, the driver, the
 * element finder, or one shared instance per binder of any other type (bound on first use).
 */
public class SeleniumPageBinder implements PageBinder
{
    private final WebDriver driver;
    private final String baseUrl;
    private final List<Object> components = new ArrayList<>();

    public SeleniumPageBinder(WebDriver driver, String baseUrl)
    {
        this.driver = driver;
        this.baseUrl = baseUrl;
        components.add(this);
        components.add(driver);
        components.add(new GlobalElementFinder(driver));
    }

    public <P> P bind(Class<P> pageClass, Object... args)
    {
        P page = instantiate(pageClass, args);
        waitUntil(page);
        return page;
    }

    public <P extends Page> P navigateToAndBind(Class<P> pageClass, Object... args)
    {
        P page = instantiate(pageClass, args);
        driver.get(baseUrl + page.getUrl());
        waitUntil(page);
        return page;
    }

    private <P> P instantiate(Class<P> type, Object... args)
    {
        try
        {
            P instance = type.cast(constructor(type, args).newInstance(args));
            inject(instance);
            return instance;
        }
        catch (InvocationTargetException e)
        {
            throw unwrap(e);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalArgumentException("Cannot bind " + type.getName(), e);
        }
    }

    private static Constructor<?> constructor(Class<?> type, Object[] args)
    {
        search:
        for (Constructor<?> c : type.getDeclaredConstructors())
        {
            Class<?>[] params = c.getParameterTypes();
            if (params.length != args.length)
            {
                continue;
            }
            for (int i = 0; i < params.length; i++)
            {
                if (args[i] == null ? params[i].isPrimitive() : !Primitives.wrap(params[i]).isInstance(args[i]))
                {
                    continue search;
                }
            }
            c.setAccessible(true);
            return c;
        }
        throw new IllegalArgumentException("No constructor of " + type.getName() + " takes " + args.length + " such arguments");
    }

    private void inject(Object target) throws ReflectiveOperationException
    {
        Map<String, Field> elementFields = new HashMap<>();
        for (Class<?> c : hierarchy(target.getClass()))
        {
            for (Field f : c.getDeclaredFields())
            {
                if (f.isAnnotationPresent(Inject.class))
                {
                    f.setAccessible(true);
                    f.set(target, component(f.getType()));
                }
                else if (f.isAnnotationPresent(ElementBy.class))
                {
                    elementFields.put(f.getName(), f);
                }
            }
        }
        for (Field f : elementFields.values())
        {
            element(target, f, elementFields);
        }
    }

    private Object component(Class<?> type)
    {
        for (Object c : components)
        {
            if (type.isInstance(c))
            {
                return c;
            }
        }
        Object shared = bind(type);
        components.add(shared);
        return shared;
    }

    /** Builds the element field, building the field it lies within first. */
    private PageElement element(Object target, Field field, Map<String, Field> elementFields) throws ReflectiveOperationException
    {
        field.setAccessible(true);
        PageElement existing = (PageElement) field.get(target);
        if (existing != null)
        {
            return existing;
        }
        ElementBy by = field.getAnnotation(ElementBy.class);
        WebDriverLocatable parent = null;
        if (!by.within().isEmpty())
        {
            Field within = elementFields.get(by.within());
            if (within == null)
            {
                throw new IllegalArgumentException("No element field " + by.within() + " for " + field);
            }
            parent = (WebDriverLocatable) element(target, within, elementFields);
        }
        Class<?> type = field.getType();
        Class<?> impl = type.isAssignableFrom(WebDriverSelectElement.class) && SelectElement.class.isAssignableFrom(type)
                ? WebDriverSelectElement.class
                : type.isAssignableFrom(WebDriverElement.class) ? WebDriverElement.class : type;
        Object element = impl.getConstructor(WebDriverLocatable.class, com.atlassian.pageobjects.elements.timeout.TimeoutType.class)
                .newInstance(WebDriverLocatable.of(parent, locator(by, field)), by.timeoutType());
        inject(element);
        field.set(target, element);
        return (PageElement) element;
    }

    private static By locator(ElementBy by, Field field)
    {
        if (!by.id().isEmpty())
        {
            return By.id(by.id());
        }
        if (!by.className().isEmpty())
        {
            return By.className(by.className());
        }
        if (!by.cssSelector().isEmpty())
        {
            return By.cssSelector(by.cssSelector());
        }
        if (!by.tagName().isEmpty())
        {
            return By.tagName(by.tagName());
        }
        // Only id, className, cssSelector and tagName are read here. The library's ElementBy also
        // offers other locators, such as xpath and name, which this stub does not support.
        throw new IllegalArgumentException("No locator on " + field);
    }

    private static void waitUntil(Object page)
    {
        for (Class<?> c : hierarchy(page.getClass()))
        {
            for (Method m : c.getDeclaredMethods())
            {
                if (m.isAnnotationPresent(WaitUntil.class))
                {
                    m.setAccessible(true);
                    try
                    {
                        m.invoke(page);
                    }
                    catch (InvocationTargetException e)
                    {
                        throw unwrap(e);
                    }
                    catch (IllegalAccessException e)
                    {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /** The class and its superclasses, the topmost first. */
    private static List<Class<?>> hierarchy(Class<?> type)
    {
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
        {
            classes.add(0, c);
        }
        return classes;
    }

    private static RuntimeException unwrap(InvocationTargetException e)
    {
        Throwable cause = e.getCause();
        if (cause instanceof Error)
        {
            throw (Error) cause;
        }
        return cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
    }
}

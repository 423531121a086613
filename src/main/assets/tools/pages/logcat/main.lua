require "import"
import "android.widget.*"
import "java.lang.Runtime"
import "java.util.Scanner"

-- 显示本应用的日志 (logcat -d)
local function readLog()
  local ok, result = pcall(function()
    local p = Runtime.getRuntime().exec("logcat -d -v brief")
    local scanner = Scanner(p.getInputStream()).useDelimiter("\\A")
    return scanner.hasNext() and scanner.next() or ""
  end)
  if ok then return result end
  return tostring(result)
end
local scroll = ScrollView(activity)
local text = TextView(activity)
text.setText(readLog())
text.setTextIsSelectable(true)
scroll.addView(text)
content.addView(scroll)

function onMenuItemClick(title)
  text.setText(readLog())
end
